package hani.momanii.supernova_emoji_library.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputConnection;

import hani.momanii.supernova_emoji_library.Helper.b;
import hani.momanii.supernova_emoji_library.Helper.h;
import hani.momanii.supernova_emoji_library.b.c;

public class a {
    Context c;
    View d;
    h b;
    boolean a = false;
    InputConnection e;

    public a(Context context, View view) {
        this.c = context;
        this.d = view;

        // Passes the flag's current value, which is always false at this point.
        b = new h(view, context,a);
    }

    private void c(){
        b.a(a);
    }

    public View a(){
        return b.a();
    }

    public void a(InputConnection inputConnection){
        this.e = inputConnection;
    }

    /**
     * Stores the flag and passes it on to b at once.
     */
    public void a(boolean e){
        a = e;
        c();
    }

    public void b(){
        b.a(new b.a() {
            @SuppressLint("NewApi")
            @Override
            public void a(c emoji) {
                // Picks are dropped until an input connection is set, and a null emoji is ignored.
                if (e != null) {
                    if (emoji != null) {
                        // A cursor position of 1 places the cursor just after the committed text.
                        e.commitText(emoji.a(), 1);
                    }
                }

            }
        });
    }
}
