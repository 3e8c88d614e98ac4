// Stand-in for material-intro-screen's MaterialIntroActivity: shows the added slides one at a
// time in a container above a NEXT button (both built in code). NEXT will not pass a slide whose
// canMoveFurther() is false (its cantMoveFurtherErrorMessage() shows in a Toast); past the last
// slide it calls onFinish().
package agency.tango.materialintroscreen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

public class MaterialIntroActivity extends AppCompatActivity {
    private final ArrayList<SlideFragment> slides = new ArrayList<SlideFragment>();
    private int currentSlide = -1;
    private LinearLayout root;
    private FrameLayout container;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        nextButton = new Button(this);
        nextButton.setText("NEXT");
        nextButton.setContentDescription("NEXT");
        nextButton.setTextColor(Color.WHITE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextSlide();
            }
        });
        root.addView(nextButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** Slides are added by the subclass's onCreate; the first one shows once that has run. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (currentSlide < 0 && !slides.isEmpty()) {
            showSlide(0);
        }
    }

    public void addSlide(SlideFragment slide) {
        slides.add(slide);
    }

    /** What the NEXT button does. */
    public void nextSlide() {
        if (currentSlide < 0) {
            return;
        }
        SlideFragment slide = slides.get(currentSlide);
        if (!slide.canMoveFurther()) {
            Toast.makeText(this, slide.cantMoveFurtherErrorMessage(), Toast.LENGTH_SHORT).show();
        } else if (currentSlide == slides.size() - 1) {
            onFinish();
        } else {
            showSlide(currentSlide + 1);
        }
    }

    /** Called when NEXT is pressed on the last slide and it may be passed. */
    public void onFinish() {
    }

    private void showSlide(int index) {
        currentSlide = index;
        SlideFragment slide = slides.get(index);
        root.setBackgroundColor(getResources().getColor(slide.backgroundColor(), getTheme()));
        nextButton.setBackgroundColor(getResources().getColor(slide.buttonsColor(), getTheme()));
        getFragmentManager().beginTransaction().replace(container.getId(), slide)
                .commitNowAllowingStateLoss();
    }
}
