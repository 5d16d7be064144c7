/*
 * Robolectric tests of the publish screen's bottom tabs. The first checks that the emoji grid
 * writes and deletes at the cursor. The second checks that opening a tab hides the panel opened
 * before it and colours only its own icon.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    @Test
    public void emojiAreWrittenAndDeletedAtTheCursor() {
        PublishTopicActivity publish = TestSupport.openPublishScreen();
        EditText content = (EditText) publish.findViewById(R.id.et_content);
        content.setText("hi");
        content.setSelection(2);
        publish.findViewById(R.id.layout_add_emoji).performClick();
        GridView panel = (GridView) publish.findViewById(R.id.layout_emoji);
        // The grid's last cell is the delete key.
        int delete = panel.getAdapter().getCount() - 1;

        // Items 0 and 1 insert their bracketed codes at the cursor, after the existing text.
        panel.performItemClick(null, 0, 0);
        panel.performItemClick(null, 1, 1);
        assertEquals("hi[微笑][大笑]", content.getText().toString());
        // One delete removes the whole last bracketed code, not one character. The next two
        // deletes take the other code and then the last letter of the text, leaving one letter.
        panel.performItemClick(null, delete, delete);
        assertEquals("hi[微笑]", content.getText().toString());
        panel.performItemClick(null, delete, delete);
        panel.performItemClick(null, delete, delete);
        assertEquals("h", content.getText().toString());
    }

    @Test
    public void eachTabHidesThePanelBefore() {
        PublishTopicActivity publish = TestSupport.openPublishScreen();
        // The picture tab comes again at the end, so the switch from emoji back to pictures is
        // checked too.
        int[] tabs = {R.id.layout_image, R.id.layout_record_audio, R.id.layout_record_video,
                R.id.layout_selected_tag, R.id.layout_add_emoji, R.id.layout_image};
        int[] icons = {R.id.tv_image, R.id.tv_record_audio, R.id.tv_record_video, R.id.tv_add_tag, R.id.tv_emoji};
        View[] panels = new View[tabs.length];
        for (int i = 0; i < tabs.length; i++) {
            publish.findViewById(tabs[i]).performClick();
            // Pictures and emoji have panel views of their own. The audio, video and tag panels
            // are found as the parents of a view inside each, and the leading 0 in that table is
            // never read.
            panels[i] = i == 0 || i == 5 ? publish.findViewById(R.id.layout_pic)
                    : i == 4 ? publish.findViewById(R.id.layout_emoji)
                    : (View) publish.findViewById(new int[]{0, R.id.layout_audio_record, R.id.layout_select_type,
                            R.id.layout_state}[i]).getParent();
            assertEquals(View.VISIBLE, panels[i].getVisibility());
            // Each tap hides the panel opened just before.
            if (i > 0) {
                assertEquals(View.GONE, panels[i - 1].getVisibility());
            }
            for (int j = 0; j < icons.length; j++) {
                // i % 5 maps the repeated picture tab, i = 5, back to icon 0, so exactly that
                // tab's icon has the highlight colour and the other four the secondary text
                // colour.
                int colour = j == i % 5 ? R.color.comm_bridge_color : R.color.comm_second_text;
                assertEquals(publish.getResources().getColor(colour),
                        ((TextView) publish.findViewById(icons[j])).getCurrentTextColor());
            }
        }
    }
}
