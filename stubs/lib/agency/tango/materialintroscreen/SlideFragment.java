// Stand-in for material-intro-screen's SlideFragment: one intro slide, a (support) Fragment that
// names its background and button colour resources and says whether the intro may move past it.
package agency.tango.materialintroscreen;

import android.support.v4.app.Fragment;

public abstract class SlideFragment extends Fragment {

    /** Colour resource behind the slide. */
    public abstract int backgroundColor();

    /** Colour resource of the intro's buttons while this slide shows. */
    public abstract int buttonsColor();

    public boolean canMoveFurther() {
        return true;
    }

    public String cantMoveFurtherErrorMessage() {
        return "You can't move further";
    }
}
