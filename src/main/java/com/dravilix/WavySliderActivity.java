/*
 * Shows a full-screen image slider that pages itself back and forth while first-run setup runs in
 * the background, then lets the done button open the launch activity. onCreate builds the slides,
 * starts InitTask and sets up the pager. A Timer ticks each second and posts a Runnable to the
 * main thread, which moves the pager using the shared currentPage counter and forward flag.
 * InitTask's onPostExecute sets loaded, which openNext checks before leaving.
 */
package com.dravilix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvitra.fancykeyboard.FirstRunSetupTask;
import com.dalvitra.fancykeyboard.R;
import com.dalvitra.fancykeyboard.WavyLaunchActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WavySliderActivity extends AppCompatActivity {
    /**
     * Static, so the counter and pageCount outlive this activity instance, and a new instance in
     * the same process starts from the last value.
     */
    private static int currentPage = 0;
    private static int pageCount;

    private ArrayList<SlideItem> slides;
    private ViewPager pager;
    private Timer timer;
    private int[] slideImages = {
            R.drawable.img_main_slide1,
            R.drawable.img_main_slide2,
            R.drawable.img_main_slide3,
            R.drawable.img_main_slide4
    };

    ImageView doneButton;
    /**
     * Direction of the auto-advance, flipped by the runnable at either end and read by
     * onPageSelected.
     */
    boolean forward = true;
    /**
     * Set on the main thread once InitTask finishes; until then openNext only shows a toast.
     */
    boolean loaded=false;

    private ArrayList<SlideItem> createSlides() {
        ArrayList<SlideItem> slideItems = new ArrayList<>();

        for (int i = 0; i < slideImages.length; ++i) {
            SlideItem slideItem = new SlideItem();
            slideItem.setImageResId(slideImages[i]);
            slideItems.add(slideItem);
        }

        return slideItems;
    }

    private void setupPager() {
        pager = findViewById(R.id.pager);

        pager.setAdapter(new SlideAdapter(this, slides));

        CirclePageIndicator circlePageIndicator = findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(pager);

        // Converts a radius of 5 dp to pixels using the screen density.
        circlePageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);

        // With four images pageCount is 4, one past the last index 3, so the runnable turns back
        // only after it has asked for item 4. The counter goes 1, 2, 3, 4, then 3, 2, 1, 0, and
        // then forward again.
        pageCount = slides.size();



        final Handler handler = new Handler();
        // Auto-advances the pager, reversing direction at either end
        final Runnable pageRunner = new Runnable() {
            public void run() {
                if(currentPage==0){
                    forward = true;
                } else if(currentPage==pageCount){
                    forward = false;
                }

                if(forward){
                    // Post-increment: the pager moves to the counter's present value, and the
                    // counter then points at the next page to show.
                    pager.setCurrentItem(currentPage++, true);
                }else{
                    pager.setCurrentItem(currentPage--,true);
                }
            }
        };

        timer = new Timer();
        // The TimerTask runs on a background thread, hence the hop through the handler. The first
        // tick comes after 1s, then one every 1s, until onDestroy cancels the timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(pageRunner);
            }
        }, 1000, 1000);

        circlePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter one ahead of the selected page in the current direction, as
                // the auto-advance leaves it, so it carries on from the page the user chose.
                currentPage = forward ? position + 1 : Math.max(position - 1, 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    public void startLoading(){
        // From HONEYCOMB on, execute() runs tasks one at a time on a shared serial executor, so
        // the thread pool lets this task start without queuing behind others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new InitTask().execute();
    }
    public class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            preloadData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            loaded = true;
        }
    }

    public void openNext(){
        if(loaded) {
            // finish() after startActivity takes the slider off the back stack, so Back from the
            // launch activity does not come back here.
            Intent i = new Intent(getApplicationContext(),WavyLaunchActivity.class);
            startActivity(i);
            finish();
        }else{
            Toast.makeText(getApplicationContext(),"please wait...",2).show();
        }

    }

    /** Runs the first-run setup on InitTask's background thread, so it is done when this returns. */
    public void preloadData(){
        FirstRunSetupTask setup = new FirstRunSetupTask(getApplicationContext());
        setup.onPostExecute(setup.doInBackground());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wavy_activity_slider);
        doneButton = findViewById(R.id.ivdone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNext();
            }
        });
        slides = new ArrayList<>();
        // The slides must exist before setupPager, which hands them to the adapter and reads their
        // count.
        slides = createSlides();
        // Started before setupPager, so the background setup runs while the slides are on screen.
        startLoading();
        setupPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks; without this the timer thread would keep posting to the handler
        // after the activity is gone.
        timer.cancel();
    }
}
