/*
 * A GridView of emoji images bound to an EditText. Tapping an emoji inserts its bracketed text at
 * the field's cursor. The delete key removes a whole emoji text if the text before the cursor ends
 * with one, or else one character. Taps do nothing until bindEditText has been called.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.Emoji;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.Arrays;
import java.util.List;

/**
 * A grid of emoji ending in a delete key. A tapped emoji writes its text at the bound field's
 * cursor; the delete key removes the emoji, or else the character, before the cursor.
 */
public class CommEmojiPanel extends GridView implements AdapterView.OnItemClickListener {

    /**
     * The last entry, built without text, is the delete key; the deletion match below skips
     * entries whose text is null.
     */
    private final List<Emoji> mEmojis = Arrays.asList(
            new Emoji(R.drawable.emoji_1, "[微笑]"),
            new Emoji(R.drawable.emoji_2, "[大笑]"),
            new Emoji(R.drawable.emoji_3, "[流泪]"),
            new Emoji(R.drawable.emoji_4, "[生气]"),
            new Emoji(R.drawable.emoji_5, "[惊讶]"),
            new Emoji(R.drawable.emoji_6, "[害羞]"),
            new Emoji(R.drawable.emoji_7, "[点赞]"),
            new Emoji(R.drawable.emoji_8, "[爱心]"),
            new Emoji(R.drawable.emoji_delete));

    private EditText mEditText;

    public CommEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each cell is a square of 32 dp, converted to pixels once here.
        final int size = DisplayUtil.dip2px(context, 32);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mEmojis.size();
            }

            @Override
            public Object getItem(int position) {
                return mEmojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                // Layout params, image and description are set on every call, so a reused cell
                // never keeps another emoji.
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setImageResource(mEmojis.get(position).resId);
                // The emoji's text serves as the cell's description; the delete key's is null.
                imageView.setContentDescription(mEmojis.get(position).text);
                return imageView;
            }
        });
        setOnItemClickListener(this);
    }

    public void bindEditText(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEditText == null) {
            return;
        }
        Editable text = mEditText.getText();
        // getSelectionStart gives -1 when the field has no selection; clamping it makes a tap
        // insert at the start of the text.
        int cursor = Math.max(mEditText.getSelectionStart(), 0);
        Emoji emoji = mEmojis.get(position);
        if (!emoji.deleteButton) {
            text.insert(cursor, emoji.text);
        } else if (cursor > 0) {
            // With no emoji match, one character is removed.
            int length = 1;
            String before = text.subSequence(0, cursor).toString();
            // If more than one emoji text matches, the last one in the list sets the length.
            // Example: before is "你好[微笑]" and cursor is 6; "[微笑]" has length 4, so characters 2 to
            // 6 are deleted.
            for (Emoji each : mEmojis) {
                if (each.text != null && before.endsWith(each.text)) {
                    length = each.text.length();
                }
            }
            text.delete(cursor - length, cursor);
        }
    }
}
