package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.community.cordova.CommunityImpl;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start. It does the web pages' part and no more: sets the community id and the cookie as the
 * pages do, creates CommunityImpl with an activity, calls goPublish(), starts the screen that the
 * intent names, and prints what that screen shows. Robolectric is the app's host here.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishExample {

    public static void main(String[] args) {
        run(PublishExample.class);
    }

    /**
     * Runs every test of the given class and prints each failure's trace. The process exits with 0
     * only if all of them passed.
     */
    static void run(Class<?> example) {
        Result result = JUnitCore.runClasses(example);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Set on the process-wide instance before goPublish, in the order the web pages set them.
        KZApplication.getInstance().mCommunityId = "1001";
        KZApplication.getInstance().mCookie = "sid=example";
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CommunityImpl(page).goPublish();
        // The screen started is whichever activity goPublish's intent names. Building it from that
        // intent passes its extras on.
        Intent intent = shadowOf(page).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();

        System.out.println("opened " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        print(screen.findViewById(android.R.id.content), "  ");
        // Looked up only after setup(). By then the transaction that onCreate committed has to
        // have run, or this lookup would return null.
        System.out.println("  reply panel: " + screen.getFragmentManager().findFragmentById(R.id.layout_reply)
                .getClass().getSimpleName());
    }

    /** The fields, tabs and buttons under view, by their ids. */
    private static void print(View view, String indent) {
        // Views without an id are skipped because getResourceEntryName needs a real id. EditText
        // is tested first because it is itself a TextView.
        if (view.getId() != View.NO_ID && view instanceof TextView) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + (view instanceof EditText ? "field " + name + " (hint \"" + ((EditText) view).getHint() + "\")"
                    : view instanceof CommTextView ? "tab " + name : "button " + name + " \"" + ((TextView) view).getText() + "\""));
        }
        // Descends into every group, keeping one indent, so the output is a flat list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
