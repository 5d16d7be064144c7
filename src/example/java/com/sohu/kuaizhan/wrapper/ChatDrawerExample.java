/*
 * Runs two Robolectric tests that put app components into a bare activity and print what they
 * render. `chat` adds a ChatFragment, gives it a conversation of three text messages and lists the
 * text rows its RecyclerView lays out. `drawer` builds three menu items, fills a ListView through
 * KZDrawerMenuAdapter and prints each row's icon and title, and whether its select indicator is
 * visible. `main` hands the class to PublishExample.run, which runs it under JUnit and exits with
 * 0 on success or 1 on failure.
 */
package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.sohu.kuaizhan.wrapper.community.fragment.ChatFragment;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat message list and the drawer menu in use: no screen of the project hosts them, so a
 * plain activity does, under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDrawerExample {

    public static void main(String[] args) {
        PublishExample.run(ChatDrawerExample.class);
    }

    @Test
    public void chat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatFragment chat = new ChatFragment();
        // commitNow runs the transaction at once rather than posting it, so the fragment is
        // attached and has its view before setConversation and getView() are called below.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        List<AVIMMessage> messages = new ArrayList<>();
        for (String text : new String[]{"今晚见", "好的", "七点门口"}) {
            AVIMMessage message = new AVIMMessage();
            message.setContent(text);
            messages.add(message);
        }
        chat.setConversation(new AVIMConversation(messages));
        // Running the main looper's pending work lets the list lay itself out; without it the
        // child counts below could still be zero.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.getView().findViewById(R.id.rv_chat);
        // getChildCount counts only the rows laid out on screen, not the number of messages in the
        // conversation.
        System.out.println("chat shows " + list.getChildCount() + " messages:");
        for (int i = 0; i < list.getChildCount(); i++) {
            // The cast holds because ChatMessageAdapter inflates item_chat_message with a TextView
            // as its root.
            System.out.println("  " + ((TextView) list.getChildAt(i)).getText());
        }
    }

    @Test
    public void drawer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<MenuItem> items = new ArrayList<>();
        for (String title : new String[]{"首页", "社区", "我的"}) {
            MenuItem item = new MenuItem();
            item.title = title;
            item.icon = "\u2630";
            // Only the "社区" item is selected, so at most one of the three rows should show the
            // indicator.
            item.selected = "社区".equals(title);
            items.add(item);
        }
        ListView drawer = new ListView(host);
        drawer.setAdapter(new KZDrawerMenuAdapter(host, items, Color.parseColor("#2E7DD7"), true));
        // Attaching the list to the window is what makes it measure and lay out its rows once the
        // looper idles.
        host.setContentView(drawer);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("drawer shows " + drawer.getChildCount() + " items:");
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            // A row counts as selected only when its select_indicator is VISIBLE; GONE and
            // INVISIBLE both count as unselected.
            boolean marked = row.findViewById(R.id.select_indicator).getVisibility() == View.VISIBLE;
            System.out.println("  " + ((TextView) row.findViewById(R.id.drawer_icon)).getText() + " "
                    + ((TextView) row.findViewById(R.id.kz_sdk_drawer_menu_item_title)).getText()
                    + (marked ? "  <- selected, marked in the theme colour" : ""));
        }
    }
}
