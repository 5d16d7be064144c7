/*
 * Robolectric tests of the chat fragment and the drawer menu adapter, hosted in a bare Activity.
 * The chat test feeds an AVIMConversation built from a message list and checks that its rows
 * survive a later null conversation. It also checks that a failed query leaves the list with no
 * adapter. The drawer test checks the selected row's colours, the layout with icons off, and
 * adding and clearing items.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.sohu.kuaizhan.wrapper.community.fragment.ChatFragment;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatDrawerTest {

    /**
     * A field initializer, so JUnit's new instance per test gives each test its own created and
     * resumed Activity.
     */
    private final Activity mHost = Robolectric.buildActivity(Activity.class).setup().get();

    private ChatFragment chat() {
        ChatFragment chat = new ChatFragment();
        // commitNow attaches the fragment and builds its view at once, so getView is usable right
        // away; each call adds another fragment to the same container.
        mHost.getFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        return chat;
    }

    @Test
    public void conversationMessagesShowAndStay() {
        List<AVIMMessage> messages = new ArrayList<>();
        for (String text : new String[]{"早上好", "到了吗", "马上"}) {
            AVIMMessage message = new AVIMMessage();
            message.setContent(text);
            messages.add(message);
        }
        ChatFragment chat = chat();
        // The null set right after must not clear the rows; idling then runs whatever the fragment
        // posted before the list is read.
        chat.setConversation(new AVIMConversation(messages));
        chat.setConversation(null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.rv_chat);
        // Three messages give three rows, in the order given.
        assertEquals(3, list.getChildCount());
        assertEquals("到了吗", ((TextView) list.getChildAt(1)).getText().toString());

        ChatFragment failing = chat();
        // This conversation's query fails at once, and the fragment then sets no adapter on its
        // list.
        failing.setConversation(new AVIMConversation(messages) {
            @Override
            public void queryMessages(AVIMMessagesQueryCallback callback) {
                callback.done(null, new AVIMException("offline"));
            }
        });
        assertNull(((RecyclerView) failing.getView().findViewById(R.id.rv_chat)).getAdapter());
    }

    @Test
    public void selectedItemIsHighlightedAndIconsCanBeOff() {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MenuItem item = new MenuItem();
            item.title = "菜单" + i;
            item.icon = "\ue900";
            // Only item 1 is selected.
            item.selected = i == 1;
            items.add(item);
        }
        FrameLayout parent = new FrameLayout(mHost);
        // Color.RED is the indicator colour, and true turns icons on.
        KZDrawerMenuAdapter adapter = new KZDrawerMenuAdapter(mHost, items, Color.RED, true);
        View selected = adapter.getView(1, null, parent);
        // The selected row takes the pressed colour resource as background and shows its indicator
        // strip in the given colour; an unselected row hides the strip.
        assertEquals(mHost.getResources().getColor(R.color.drawer_item_pressed),
                ((ColorDrawable) selected.getBackground()).getColor());
        View indicator = selected.findViewById(R.id.select_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) indicator.getBackground()).getColor());
        assertEquals("菜单1", ((TextView) selected.findViewById(R.id.kz_sdk_drawer_menu_item_title)).getText().toString());
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.select_indicator).getVisibility());

        // With icons off the icon view is gone, and the title's left margin is 35 dp in pixels,
        // e.g. 35 at density 1.
        View plain = new KZDrawerMenuAdapter(mHost, items, Color.RED, false).getView(0, null, parent);
        assertEquals(View.GONE, plain.findViewById(R.id.drawer_icon).getVisibility());
        assertEquals(DisplayUtil.dip2px(mHost, 35), ((RelativeLayout.LayoutParams) plain
                .findViewById(R.id.kz_sdk_drawer_menu_item_title).getLayoutParams()).leftMargin);

        // Three items plus one from addMenus and one from addMenu give 5; clear leaves 0.
        adapter.addMenus(Collections.singletonList(new MenuItem()));
        adapter.addMenu(new MenuItem());
        assertEquals(5, adapter.getCount());
        adapter.clear();
        assertEquals(0, adapter.getCount());
    }
}
