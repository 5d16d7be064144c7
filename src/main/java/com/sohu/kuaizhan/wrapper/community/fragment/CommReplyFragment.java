/*
 * Runs the attachment panel under a reply editor: a bar of five icon buttons, each revealing one
 * lazily inflated panel for pictures, audio recording, video, tags or emoji, with only the last
 * chosen panel left visible. Each panel collects one kind of attachment into fields: selected
 * photos, the recorded clip's path, the selected tags and the video's playable address.
 * putAttachments copies those fields into an Intent for SendTopicService, while the send button
 * only forwards to an OnSendListener. Picker results arrive over EventBus, so the fragment
 * registers in onCreate and unregisters in onDestroy. Network and upload callbacks return to the
 * main thread through one Handler before touching views.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.AudioPlayer;
import com.sohu.kuaizhan.wrapper.community.UrlUtils;
import com.sohu.kuaizhan.wrapper.community.activity.PlayWebVideoActivity;
import com.sohu.kuaizhan.wrapper.community.activity.SelectPhotoActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.FlowTagAdapter;
import com.sohu.kuaizhan.wrapper.community.adapter.SelectedImageAdapter;
import com.sohu.kuaizhan.wrapper.community.event.ShowVideoEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.model.VideoInfo;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.community.model.VideoResult;
import com.sohu.kuaizhan.wrapper.community.model.YoukuVideoInfo;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkHttpUtils;
import com.sohu.kuaizhan.wrapper.community.okhttp.OkRequestFactory;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;
import com.sohu.kuaizhan.wrapper.community.widget.CommAudioIndicator;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.fragment.BasePermissionFragment;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.plugins.sdk.util.AudioRecorder;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for the bar buttons and for views inside the inflated panels, and as
 * the item listener for the picture grid.
 */
public class CommReplyFragment extends BasePermissionFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Request code compared in onPermissionGranted and onPermissionRejected; other codes are
     * ignored there.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 100;
    /**
     * Tag加载中
     */
    private static final int STATUS_TAG_LOADING = 1;
    /**
     * Tag加载失败
     */
    private static final int STATUS_TAG_LOAD_FAILED = 2;
    /**
     * Tag 加载成功
     */
    private static final int STATUS_TAG_LOAD_SUCCESS = 3;
    /**
     * 录音功能未启动状态
     */
    private static final int STATUS_AUDIO_INIT = 1;
    /**
     * 录音中
     */
    private static final int STATUS_AUDIO_RECORD = 2;
    /**
     * 播放录音
     */
    private static final int STATUS_AUDIO_PLAY = 3;
    /**
     * 录音启动中
     */
    private static final int STATUS_RECORD_STARTING = 2;
    /**
     * 录音已经启动
     */
    private static final int STATUS_RECORD_STARTED = 3;
    /**
     * 未启动录音
     */
    private static final int STATUS_RECORD_UNSTARTED = 1;

    /**
     * Video panel states for updateVideoUi: INIT shows the type chooser, UPLOAD shows the URL
     * entry form, PREVIEW shows the cover frame of the chosen video.
     */
    private static final int STATUS_VIDEO_INIT = 1;
    private static final int STATUS_VIDEO_UPLOAD = 2;
    private static final int STATUS_VIDEO_PREVIEW = 3;

    /**
     * 选取图片
     */
    private static final int POSITION_PIC = 0;
    /**
     * 录音
     */
    private static final int POSITION_AUDIO = 1;
    /**
     * 上传视频
     */
    private static final int POSITION_VIDEO = 2;
    /**
     * 选择Tag
     */
    private static final int POSITION_TAG = 3;
    /**
     * 选择表情
     */
    private static final int POSITION_EMOJI = 4;

    /**
     * A tag click that would select a fourth tag is refused with a toast.
     */
    private static final int MAX_TAG_NUM = 3;

    /**
     * In milliseconds, so 60 seconds; onTimeUpgrade stops the recorder once elapsed time exceeds
     * it.
     */
    private static final long RECORD_MAX_DURATION = 60000;

    /**
     * Cover shown for every Tencent video, because no info request is made for that site.
     */
    private static final String TENCENT_VIDEO_COVER_URL = "http://kzcdn.itc.cn/res/video/images/tencentD.png";

    /**
     * Indexed by the POSITION_* constants (0 picture through 4 emoji), so the array order must
     * match them.
     */
    private CommTextView[] mSelectableViewArray;

    /**
     * Null until the emoji panel is first opened.
     */
    private CommEmojiPanel mEmojiLayout;

    private View mSendButton;

    private View mImageIndicator;
    private View mAudioIndicator;
    private View mVideoIndicator;
    private View mTagIndicator;
    private View mEmojiIndicator;

    /**
     * Each stub is inflated once by its init*Layout method; the matching view field being non-null
     * marks the panel as already inflated.
     */
    private ViewStub mPicStub;
    private ViewStub mAudioStub;
    private ViewStub mVideoStub;
    private ViewStub mTagStub;
    private ViewStub mEmojiStub;

    /**
     * Bound to the emoji panel only when that panel is first inflated, so bindEditText must be
     * called before the emoji button is first tapped.
     */
    private EditText mBindedEditText;

    /**
     * The panel views below stay null until their button is first tapped.
     */
    private GridView mPicGridView;
    private View mAudioLayout;
    private View mVideoLayout;
    private View mTagLayout;

    /*tag UI*/
    private View mTagStateLayout;
    private ImageView mTagStateImageView;
    private TextView mTagStateTextView;
    private CommFlowLayout mTagFlowLayout;
    private View mTagScrollView;

    /**
     * Receives send-button clicks; may be null, in which case the click does nothing.
     */
    private OnSendListener mListener;

    /**
     * POSITION_* of the visible panel; -1 before any panel has been opened.
     */
    private int mCurrentPosition = -1;

    /**
     * Tag的加载状态
     */
    private int mTagStatus = -1;

    /**
     * Audio panel state (INIT, RECORD, PLAY); changed only through updateAudioUi.
     */
    private int mAudioStatus = STATUS_AUDIO_INIT;

    /**
     * Recorder lifecycle, separate from the UI state: UNSTARTED, then STARTING on the record tap,
     * STARTED when the recorder reports it has begun, and UNSTARTED again when it finishes. Its
     * values overlap the audio UI constants but are never compared with mAudioStatus.
     */
    private int mAudioRecordStatus = STATUS_RECORD_UNSTARTED;

    /*images*/
    private SelectedImageAdapter mImageAdapter;
    /**
     * Shared with mImageAdapter. It is seeded with one add-button entry built from a drawable id;
     * picked images are inserted ahead of it, and entries whose resId is -1 are treated as real
     * photos.
     */
    private List<Photo> mSelectedPhotoList = new ArrayList<>();

    /*tags*/
    private FlowTagAdapter mTagAdapter;
    /**
     * Selected tags in the order they were chosen, never more than MAX_TAG_NUM.
     */
    private List<Tag> mSelectedTagList = new LinkedList<>();
    /**
     * Tags returned by the server; null until a load succeeds, and replaced by each successful
     * retry.
     */
    private List<Tag> mTagList;

    /**
     * Static icon shown while idle; the GIF below is shown while a clip plays and can be null.
     */
    private Drawable mStaticAudioDrawable;
    private GifDrawable mGifAudioDrawable;

    /**
     * Both created lazily, on the first record tap and the first play tap respectively.
     */
    private AudioRecorder mAudioRecorder;
    private AudioPlayer mAudioPlayer;

    /**
     * 上一次录音或者播放的时间
     */
    private String mLastTime = "0";

    /**
     * Shows either mStaticAudioDrawable or mGifAudioDrawable depending on whether a clip is
     * playing.
     */
    private GifImageView mAudioPlayIndicator;
    private CommAudioIndicator mRecordAudioIndicator;
    private TextView mRecordAudioTimeTextView;
    private TextView mAudioTimeTextView;
    private ImageView mRecordAudioImageView;
    private TextView mRecordHintTextView;
    private ImageView mAudioClearView;
    private View mPlayAudioLayout;
    private View mRecordAudioLayout;

    /**
     * 视频上传
     */
    private View mVideoSelectTypeLayout;
    private View mNetVideoLayout;
    private View mLocalVideoLayout;
    private View mUploadVideoLayout;
    private TextView mUploadTitleTextView;
    private EditText mUploadVideoEditText;
    private View mCancelButton;
    private View mConfirmButton;
    private View mPlayVideoLayout;
    private ImageView mVideoFrameImageView;
    private CommTextView mPlayVideoView;
    private View mDeleteVideoButton;

    /**
     * 当前选取的是哪种类型的视频
     */
    private int mCurrentType = -1;

    /**
     * 视频上传输入栏
     */
    private boolean mCurrentUploadUrlValidated;
    /**
     * Text typed in the URL field, kept only while UrlUtils recognises it as a video address;
     * otherwise "".
     */
    private String mCurrentUploadUrl;

    /*回复的时候传给服务器的视频地址*/
    private String mRealUploadUrl;

    /**
     * Path of the last finished recording of at least one second; null when there is none. It is
     * sent as the audio attachment.
     */
    private String mAudioFilePath;

    /**
     * Parses the video-info responses from the Sohu, Tudou and Youku requests.
     */
    private Gson mGson = new Gson();

    /**
     * Created once in onViewCreated and shown while a video info request or upload is in flight.
     */
    private Dialog mLoadingDialog;

    /**
     * Bound to the main looper; OkHttp callbacks and the upload thread post their view updates
     * through it, since views may only be changed on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Registering here and unregistering in onDestroy keeps the EventBus subscription to the
     * fragment's lifetime; without the unregister, the bus would keep delivering to a destroyed
     * fragment.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's layout_ attributes from XML are not
        // applied.
        return inflater.inflate(R.layout.fragment_reply, null);
    }

    /**
     * Wires only the icon bar and the send button; panel contents stay inside their ViewStubs
     * until the matching button is tapped.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        mSendButton = view.findViewById(R.id.btn_send);
        final CommTextView imageIconView = (CommTextView) view.findViewById(R.id.tv_image);
        mImageIndicator = view.findViewById(R.id.image_indicator);
        final CommTextView audioIconView = (CommTextView) view.findViewById(R.id.tv_record_audio);
        mAudioIndicator = view.findViewById(R.id.audio_indicator);
        final CommTextView videoIconView = (CommTextView) view.findViewById(R.id.tv_record_video);
        mVideoIndicator = view.findViewById(R.id.video_indicator);
        final CommTextView tagIconView = (CommTextView) view.findViewById(R.id.tv_add_tag);
        mTagIndicator = view.findViewById(R.id.tag_indicator);
        final CommTextView emojiIconView = (CommTextView) view.findViewById(R.id.tv_emoji);
        mEmojiIndicator = view.findViewById(R.id.emoji_indicator);
        //stub
        mPicStub = (ViewStub) view.findViewById(R.id.layout_pic);
        mAudioStub = (ViewStub) view.findViewById(R.id.layout_audio);
        mVideoStub = (ViewStub) view.findViewById(R.id.layout_video);
        mTagStub = (ViewStub) view.findViewById(R.id.layout_tag);
        mEmojiStub = (ViewStub) view.findViewById(R.id.layout_emoji);

        final View imageLayout = view.findViewById(R.id.layout_image);
        final View recordLayout = view.findViewById(R.id.layout_record_audio);
        final View recordVideoLayout = view.findViewById(R.id.layout_record_video);
        final View tagLayout = view.findViewById(R.id.layout_selected_tag);
        final View addEmojiLayout = view.findViewById(R.id.layout_add_emoji);

        // The icon glyphs are single private-use characters rather than drawables.
        imageIconView.setText("\ue90b");
        audioIconView.setText("\ue90c");
        videoIconView.setText("\ue90d");
        tagIconView.setText("\ue90e");
        emojiIconView.setText("\ue907");
        mSendButton.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        recordVideoLayout.setOnClickListener(this);
        tagLayout.setOnClickListener(this);
        addEmojiLayout.setOnClickListener(this);
        // Order must match the POSITION_* values that changeButtonSelected uses as indexes.
        mSelectableViewArray = new CommTextView[]{imageIconView, audioIconView, videoIconView,
                tagIconView, emojiIconView};
        mLoadingDialog = LoadingUtils.createUploadDialog(getActivity(), getString(R.string.processing));
    }

    /**
     * Bar buttons switch panels and then inflate or re-show the chosen one; the remaining ids
     * belong to views inside panels, so they can only fire after that panel has been inflated.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                if (mListener != null) {
                    mListener.onSendClick();
                }
                break;
            case R.id.layout_image:
                // The switch comes first so the previously visible panel is hidden using the old
                // mCurrentPosition before the new one is inflated or shown.
                changeButtonSelected(POSITION_PIC);
                initPicLayout();
                break;
            case R.id.layout_record_audio:
                changeButtonSelected(POSITION_AUDIO);
                initAudioLayout();
                break;
            case R.id.layout_record_video:
                changeButtonSelected(POSITION_VIDEO);
                initVideoLayout();
                break;
            case R.id.layout_selected_tag:
                changeButtonSelected(POSITION_TAG);
                initTagLayout();
                break;
            case R.id.layout_add_emoji:
                changeButtonSelected(POSITION_EMOJI);
                initEmojiLayout();
                break;
            // Toggles recording. From INIT it starts. In RECORD it stops only after the recorder
            // has reported its start, so a second tap while it is still STARTING is ignored.
            case R.id.layout_audio_record:
                if (mAudioStatus == STATUS_AUDIO_INIT) {
                    updateAudioUi(STATUS_AUDIO_RECORD);
                    mAudioRecordStatus = STATUS_RECORD_STARTING;
                    startRecord();
                } else if (mAudioStatus == STATUS_AUDIO_RECORD && mAudioRecordStatus == STATUS_RECORD_STARTED) {
                    // The UI is left in RECORD here; only the recorder's listener callbacks in
                    // startRecord move it on.
                    mAudioRecorder.stopRecording();
                }
                break;
            case R.id.layout_play_audio:
                // Playback needs the PLAY state and a stored clip; a tap in any other state does
                // nothing.
                if (mAudioStatus == STATUS_AUDIO_PLAY && mAudioFilePath != null) {
                    if (mAudioPlayer == null) {
                        mAudioPlayer = new AudioPlayer();
                    }
                    // Each tap toggles playback: stop and restore the static icon, or start and
                    // show the animated icon.
                    if (mAudioPlayer.isPlaying()) {
                        mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                        mAudioPlayer.stopPlay();
                    } else {
                        // If the GIF could not be created, the icon stays static during playback.
                        if (mGifAudioDrawable != null) {
                            mAudioPlayIndicator.setImageDrawable(mGifAudioDrawable);
                        }
                        mAudioPlayer.playAudio(mAudioFilePath, new AudioPlayer.PlayListener() {
                            @Override
                            public void onPlayFinished() {
                                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                            }

                            // A playback error discards the clip completely, with the same reset
                            // as the close button.
                            @Override
                            public void onPlayError() {
                                ToastUtils.showMessage(getActivity(), getString(R.string.play_error));
                                mAudioFilePath = null;
                                mLastTime = "0";
                                updateAudioUi(STATUS_AUDIO_INIT);
                            }
                        });
                    }
                }
                break;
            // Close stops any playback, forgets the clip's path and returns to the record button.
            // Only the path is cleared; the file is not touched here.
            case R.id.iv_close:
                if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
                    mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                    mAudioPlayer.stopPlay();
                }
                mAudioFilePath = null;
                mLastTime = "0";
                updateAudioUi(STATUS_AUDIO_INIT);
                break;
            // Switches from the chooser to the URL entry form.
            case R.id.layout_net_video:
                updateVideoUi(STATUS_VIDEO_UPLOAD);
                break;
            // Opens the picker in video mode; a chosen video reaches this fragment through
            // onVideoSelected.
            case R.id.layout_local_video:
                final Intent videoIntent = new Intent(getActivity(), SelectPhotoActivity.class);
                videoIntent.putExtra(SelectPhotoActivity.KEY_VIDEO, true);
                startActivity(videoIntent);
                break;
            // Back leaves the URL form; updateVideoUi clears the typed text and mRealUploadUrl.
            case R.id.btn_back:
                updateVideoUi(STATUS_VIDEO_INIT);
                break;
            // Ignored until afterTextChanged has recognised the URL. Sohu and Tudou share one
            // request, Youku has its own, and Tencent addresses are rewritten locally with no
            // network call.
            case R.id.btn_confirm:
                if (mCurrentUploadUrlValidated) {
                    if (mCurrentType == UrlUtils.TYPE_SOHU || mCurrentType == UrlUtils.TYPE_TUDOU) {
                        doClubVideoRequest();
                    } else if (mCurrentType == UrlUtils.TYPE_YOUKU) {
                        doYoukuVideoInfoRequest();
                    } else if (mCurrentType == UrlUtils.TYPE_TENCENT) {
                        handleTencentVideoUrl();
                    }
                }
                break;
            case R.id.iv_video_content:
                final Intent intent = new Intent(getActivity(), PlayWebVideoActivity.class);
                if (!mRealUploadUrl.startsWith("http")) {
                    mRealUploadUrl = "http://" + mRealUploadUrl;
                }
                intent.putExtra(PlayWebVideoActivity.KEY_VIDEO_URL, mRealUploadUrl);
                startActivity(intent);
                break;
            // Returning to INIT clears mRealUploadUrl, so no video address goes out with the post.
            case R.id.iv_delete_video:
                updateVideoUi(STATUS_VIDEO_INIT);
                break;
            default:
                break;
        }
    }

    /**
     * 请求搜狐或土豆的视频信息
     */
    private void doClubVideoRequest() {
        // TYPE_SOHU selects the "sohu" domain; any other type reaching here selects "tudou".
        final String domain = mCurrentType == UrlUtils.TYPE_SOHU ? OkRequestFactory.SOHU : OkRequestFactory.TUDOU;
        // Built from the URL exactly as typed.
        final Request videoInfoRequest = OkRequestFactory.getClubVideoInfoRequest(domain, mCurrentUploadUrl);
        mLoadingDialog.show();
        // OkHttp calls back on its own thread, so every view update below is posted to mHandler.
        OkHttpUtils.enqueue(videoInfoRequest, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mLoadingDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVideoUploadFailed();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                mLoadingDialog.dismiss();
                // A non-successful status counts as a failure; closing the response releases its
                // connection.
                if (!response.isSuccessful()) {
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUploadFailed();
                        }
                    });
                } else {
                    try {
                        final String result = response.body().string();
                        final VideoInfo videoInfo;
                        // A Tudou reply wraps the info in VideoResult's data field, while a Sohu
                        // reply is the VideoInfo itself.
                        if (mCurrentType == UrlUtils.TYPE_TUDOU) {
                            videoInfo = mGson.fromJson(result, VideoResult.class).data;
                        } else {
                            videoInfo = mGson.fromJson(result, VideoInfo.class);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both a cover and a play address are required. The state is
                                // switched first and mRealUploadUrl set afterwards, because
                                // PREVIEW does not clear it.
                                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.imageUrl)
                                        && !TextUtils.isEmpty(videoInfo.playUrl)) {
                                    updateVideoUi(STATUS_VIDEO_PREVIEW);
                                    mRealUploadUrl = videoInfo.playUrl;
                                    Picasso.with(getActivity())
                                            .load(videoInfo.imageUrl)
                                            .into(mVideoFrameImageView);
                                } else {
                                    onVideoUploadFailed();
                                }
                            }
                        });
                    } catch (final Exception e) {
                        // A body that fails to read or parse is a failed upload; the loading dialog
                        // has already been dismissed above.
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onVideoUploadFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 请求优酷视频的信息
     */
    private void doYoukuVideoInfoRequest() {
        // Follows the same flow as doClubVideoRequest, but the reply carries a video id instead of
        // a play address.
        final Request youkuVideoRequest = OkRequestFactory.getYoukuVideoInfoRequest(mCurrentUploadUrl);
        mLoadingDialog.show();
        OkHttpUtils.enqueue(youkuVideoRequest, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                mLoadingDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onVideoUploadFailed();
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                mLoadingDialog.dismiss();
                if (!response.isSuccessful()) {
                    response.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoUploadFailed();
                        }
                    });
                } else {
                    try {
                        final String result = response.body().string();
                        final YoukuVideoInfo videoInfo = mGson.fromJson(result, YoukuVideoInfo.class);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The id and the cover must both be present, or the request counts
                                // as failed.
                                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.id)
                                        && !TextUtils.isEmpty(videoInfo.imageUrl)) {
                                    updateVideoUi(STATUS_VIDEO_PREVIEW);
                                    mRealUploadUrl = "http://player.youku.com/embed/" + videoInfo.id;
                                    Picasso.with(getActivity())
                                            .load(videoInfo.imageUrl)
                                            .into(mVideoFrameImageView);
                                } else {
                                    onVideoUploadFailed();
                                }
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onVideoUploadFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    private void handleTencentVideoUrl() {
        //腾讯视频需要按规则自动分析一下地址
        if (mCurrentUploadUrl.contains("vid=")) {
            final int index = mCurrentUploadUrl.indexOf("vid=");
            final String vid = mCurrentUploadUrl.substring(index + 4, mCurrentUploadUrl.length());
            mRealUploadUrl = "http://v.qq.com/iframe/player.html?vid=" + vid + "&tiny=0&auto=1";
        } else {
            mRealUploadUrl = mCurrentUploadUrl;
        }
        updateVideoUi(STATUS_VIDEO_PREVIEW);
        Picasso.with(getActivity())
                .load(TENCENT_VIDEO_COVER_URL)
                .into(mVideoFrameImageView);
    }

    /**
     * Needs the video panel inflated, since it touches that panel's views. INIT and UPLOAD clear
     * mRealUploadUrl and PREVIEW keeps it, so callers set the address after switching to PREVIEW.
     */
    private void updateVideoUi(final int status) {
        switch (status) {
            case STATUS_VIDEO_INIT:
                mRealUploadUrl = "";
                // Clearing the text fires afterTextChanged, which resets mCurrentType, the
                // validated flag and mCurrentUploadUrl as well.
                mUploadVideoEditText.setText("");
                mUploadVideoLayout.setVisibility(View.GONE);
                mVideoSelectTypeLayout.setVisibility(View.VISIBLE);
                mPlayVideoLayout.setVisibility(View.GONE);
                mVideoFrameImageView.setImageDrawable(null);
                break;
            case STATUS_VIDEO_UPLOAD:
                mRealUploadUrl = "";
                mVideoSelectTypeLayout.setVisibility(View.GONE);
                mUploadVideoLayout.setVisibility(View.VISIBLE);
                break;
            case STATUS_VIDEO_PREVIEW:
                mVideoSelectTypeLayout.setVisibility(View.GONE);
                mPlayVideoLayout.setVisibility(View.VISIBLE);
                mUploadVideoLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The single failure message for every video path: info requests, parse errors and local
     * uploads.
     */
    private void onVideoUploadFailed() {
        ToastUtils.showMessage(getActivity(), getString(R.string.upload_failed));
    }

    /**
     * Creates the recorder on first use. Its listener drives mAudioRecordStatus and the audio UI,
     * so state changes after the tap happen in these callbacks.
     */
    private void startRecord() {
        if (mAudioRecorder == null) {
            mAudioRecorder = new AudioRecorder(getActivity());
        }
        mAudioRecorder.startRecord(new AudioRecorder.OnAudioRecordListener() {
            @Override
            public void onRecordStart(final String filePath) {
                mAudioRecordStatus = STATUS_RECORD_STARTED;
                mRecordAudioIndicator.startAnimation();
            }

            @Override
            public void onTimeUpgrade(final long timeMills) {
                // The label is rewritten only when the formatted text changes; e.g. 1500 ms and
                // 1900 ms both format as "1“", so only the first updates it.
                final String currentTime = handleTime(timeMills);
                if (!currentTime.equals(mLastTime)) {
                    mLastTime = currentTime;
                    mRecordAudioTimeTextView.setText(mLastTime);
                }
                if (timeMills > RECORD_MAX_DURATION) {
                    mAudioRecorder.stopRecording();
                }
            }

            @Override
            public void onRecordFinished(final String filePath, final long timeMills) {
                mAudioRecordStatus = STATUS_RECORD_UNSTARTED;
                // Clips shorter than one second are rejected and the panel goes back to the record
                // button; the previously stored path is left as it was.
                if (timeMills < 1000) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.record_time_too_short));
                    updateAudioUi(STATUS_AUDIO_INIT);
                } else {
                    // mLastTime still holds the last formatted time, so PLAY shows it as the
                    // clip's length.
                    mAudioFilePath = filePath;
                    mRecordAudioIndicator.stopAnimation();
                    updateAudioUi(STATUS_AUDIO_PLAY);
                }
            }

            @Override
            public void onRecordFailed(final Exception e, final long timeMills) {
                // Any recorder failure returns the panel to the record button.
                ToastUtils.showMessage(getActivity(), getString(R.string.record_failed));
                updateAudioUi(STATUS_AUDIO_INIT);
            }
        });
    }

    /**
     * The first call inflates the grid and adds the add-button entry to the shared list; later
     * calls only make the grid visible again.
     */
    private void initPicLayout() {
        if (mPicGridView == null) {
            mPicGridView = (GridView) mPicStub.inflate();
            mSelectedPhotoList.add(new Photo(R.drawable.ic_add));
            mImageAdapter = new SelectedImageAdapter(getActivity(), mSelectedPhotoList);
            mPicGridView.setAdapter(mImageAdapter);
            mPicGridView.setOnItemClickListener(this);
        } else {
            mPicGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call binds the audio views, loads both icons and sets the click listeners; later
     * calls only re-show the panel.
     */
    private void initAudioLayout() {
        if (mAudioLayout == null) {
            mAudioLayout = mAudioStub.inflate();
            mRecordAudioIndicator = (CommAudioIndicator) mAudioLayout.findViewById(R.id.recording_indicator);
            mRecordAudioTimeTextView = (TextView) mAudioLayout.findViewById(R.id.tv_recorded_time);
            mRecordAudioImageView = (ImageView) mAudioLayout.findViewById(R.id.iv_record);
            mRecordHintTextView = (TextView) mAudioLayout.findViewById(R.id.tv_hint);
            mAudioTimeTextView = (TextView) mAudioLayout.findViewById(R.id.tv_time);
            mAudioPlayIndicator = (GifImageView) mAudioLayout.findViewById(R.id.iv_gif_audio);
            mPlayAudioLayout = mAudioLayout.findViewById(R.id.layout_play_audio);
            mRecordAudioLayout = mAudioLayout.findViewById(R.id.layout_audio_record);
            mAudioClearView = (ImageView) mAudioLayout.findViewById(R.id.iv_close);
            mStaticAudioDrawable = getResources().getDrawable(R.drawable.ic_audio_static);
            mGifAudioDrawable = GifDrawable.createFromResource(getResources(), R.raw.ic_audio);
            if (mGifAudioDrawable != null) {
                // A large loop count keeps the animation repeating for as long as a clip plays.
                mGifAudioDrawable.setLoopCount(65535);
            }
            mAudioClearView.setOnClickListener(this);
            mRecordAudioLayout.setOnClickListener(this);
            mPlayAudioLayout.setOnClickListener(this);
        } else {
            mAudioLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first call binds the video views, styles the title and installs the URL validator; later
     * calls only re-show the panel.
     */
    private void initVideoLayout() {
        if (mVideoLayout == null) {
            mVideoLayout = mVideoStub.inflate();
            mVideoSelectTypeLayout = mVideoLayout.findViewById(R.id.layout_select_type);
            mNetVideoLayout = mVideoLayout.findViewById(R.id.layout_net_video);
            mLocalVideoLayout = mVideoLayout.findViewById(R.id.layout_local_video);
            mUploadVideoLayout = mVideoLayout.findViewById(R.id.layout_upload);
            mUploadTitleTextView = (TextView) mVideoLayout.findViewById(R.id.tv_upload_title);
            mUploadVideoEditText = (EditText) mVideoLayout.findViewById(R.id.et_video_url);
            mCancelButton = mVideoLayout.findViewById(R.id.btn_back);
            mConfirmButton = mVideoLayout.findViewById(R.id.btn_confirm);
            mPlayVideoLayout = mVideoLayout.findViewById(R.id.layout_video);
            mVideoFrameImageView = (ImageView) mVideoLayout.findViewById(R.id.iv_video_content);
            mPlayVideoView = (CommTextView) mVideoLayout.findViewById(R.id.tv_play);
            mDeleteVideoButton = mVideoLayout.findViewById(R.id.iv_delete_video);

            final String firstLine = getString(R.string.net_video_first);
            final String secondLine = getString(R.string.net_video_second);
            // The first line of the title is drawn in the secondary text colour and the second
            // line keeps the view's default colour.
            final SpannableString span = new SpannableString(firstLine + secondLine);
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.comm_second_text)), 0,
                    firstLine.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mUploadTitleTextView.setText(span);
            mPlayVideoView.setText("\ue913");
            mNetVideoLayout.setOnClickListener(this);
            mLocalVideoLayout.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);
            mConfirmButton.setOnClickListener(this);
            mVideoFrameImageView.setOnClickListener(this);
            mDeleteVideoButton.setOnClickListener(this);

            // Only swaps the field's border to reflect whether it has focus.
            mUploadVideoEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, final boolean hasFocus) {
                    if (hasFocus) {
                        mUploadVideoEditText.setBackgroundResource(R.drawable.shape_video_edit_selected);
                    } else {
                        mUploadVideoEditText.setBackgroundResource(R.drawable.shape_video_edit_unselected);
                    }
                }
            });
            mUploadVideoEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                        final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before,
                        final int count) {

                }

                // Runs on every edit. UrlUtils.getVideoType returns -1 for an address it does not
                // recognise, which greys out the confirm button and empties mCurrentUploadUrl; so
                // btn_confirm only ever acts on a recognised URL together with its site type.
                @Override
                public void afterTextChanged(final Editable s) {
                    mCurrentType = UrlUtils.getVideoType(s.toString());
                    mCurrentUploadUrlValidated = mCurrentType != -1;
                    if (mCurrentUploadUrlValidated) {
                        mConfirmButton.setBackgroundResource(R.drawable.shape_video_confirm_selected);
                        ((TextView) mConfirmButton).setTextColor(getResources().getColor(R.color.white));
                        mCurrentUploadUrl = s.toString();
                    } else {
                        mConfirmButton.setBackgroundResource(R.drawable.shape_video_confirm_unselected);
                        mCurrentUploadUrl = "";
                        ((TextView) mConfirmButton).setTextColor(getResources().getColor(R.color.comm_second_text));
                    }
                }
            });
        } else {
            mVideoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The first open inflates the tag panel, installs the toggle and retry handlers and starts
     * loading; later opens only re-show it.
     */
    private void initTagLayout() {
        if (mTagLayout == null) {
            mTagLayout = mTagStub.inflate();
            mTagStateLayout = mTagLayout.findViewById(R.id.layout_state);
            mTagStateImageView = (ImageView) mTagLayout.findViewById(R.id.iv_state);
            mTagStateTextView = (TextView) mTagLayout.findViewById(R.id.tv_state);
            mTagFlowLayout = (CommFlowLayout) mTagLayout.findViewById(R.id.layout_flow);
            mTagScrollView = mTagLayout.findViewById(R.id.layout_tag_scroll);
            mTagFlowLayout.setOnItemClickListener(new CommFlowLayout.OnItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    // Positions refer to mTagList, because the adapter was built from that same
                    // list.
                    final Tag tag = mTagList.get(position);
                    if (!tag.selected) {
                        // The limit is checked only when adding; deselecting always works.
                        if (mSelectedTagList.size() == MAX_TAG_NUM) {
                            ToastUtils.showMessage(getActivity(), getString(R.string.max_tag));
                            return;
                        }
                        mSelectedTagList.add(tag);
                    } else {
                        mSelectedTagList.remove(tag);
                    }
                    // The flag is flipped only after the list has been updated, so a refused
                    // fourth tag stays unselected.
                    tag.selected = !tag.selected;
                    mTagAdapter.notifyDataChanged(position);
                }
            });
            // Tapping the panel retries only after a failure; taps while loading or after success
            // do nothing.
            mTagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mTagStatus == STATUS_TAG_LOAD_FAILED) {
                        requestTagInfo();
                    }
                }
            });
            requestTagInfo();
        } else {
            mTagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The edit text is bound only here on first inflation; binding later has no effect on an
     * existing panel.
     */
    private void initEmojiLayout() {
        if (mEmojiLayout == null) {
            mEmojiLayout = (CommEmojiPanel) mEmojiStub.inflate();
            if (mBindedEditText != null) {
                mEmojiLayout.bindEditText(mBindedEditText);
            }
        } else {
            mEmojiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the visible panel's button is tapped again. Otherwise it highlights the
     * new icon and hides the old panel; the old panel's view is non-null because onClick always
     * calls the matching init method right after this.
     */
    private void changeButtonSelected(final int position) {
        if (mCurrentPosition != position) {
            for (int i = 0; i < mSelectableViewArray.length; i++) {
                if (position == i) {
                    mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_bridge_color));
                } else {
                    mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_second_text));
                }
            }
            //hide not checked layout
            if (mCurrentPosition == POSITION_PIC) {
                mPicGridView.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_AUDIO) {
                mAudioLayout.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_VIDEO) {
                mVideoLayout.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_TAG) {
                mTagLayout.setVisibility(View.GONE);
            } else if (mCurrentPosition == POSITION_EMOJI) {
                mEmojiLayout.setVisibility(View.GONE);
            }
            mCurrentPosition = position;
        }
    }

    /**
     * Only the add-button entry opens the picker; tapping an already chosen photo does nothing.
     * Picked images return as SureImgEvent.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        final Photo photo = mSelectedPhotoList.get(position);
        if (photo.resId != -1) {
            //跳转选择图片的页面
            final Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
            intent.putExtra("title", "title");
            startActivity(intent);
        }
    }

    /**
     * 请求tag的信息
     */
    private void requestTagInfo() {
        // With no community id, the panel shows the failure state without making a request; the
        // retry tap reads the id again.
        final String communityId = KZApplication.getInstance().mCommunityId;
        if (TextUtils.isEmpty(communityId)) {
            updateTagUi(STATUS_TAG_LOAD_FAILED);
        } else {
            // LOADING is set before the request goes out, so a tap while it is in flight does not
            // start a second one.
            updateTagUi(STATUS_TAG_LOADING);
            ClubApi.getHttpClient()
                    .getService(ClubService.class)
                    .getTags(communityId)
                    .enqueue(new ResultCallback<List<Tag>>() {
                @Override
                protected void onSuccess(final List<Tag> data) {
                    // Each success builds a fresh adapter over the new list.
                    updateTagUi(STATUS_TAG_LOAD_SUCCESS);
                    mTagList = data;
                    mTagAdapter = new FlowTagAdapter(getActivity(), mTagList);
                    mTagFlowLayout.setAdapter(mTagAdapter);
                }

                @Override
                protected void onRequestFailure(final Throwable t) {
                    updateTagUi(STATUS_TAG_LOAD_FAILED);
                }

                @Override
                protected void onResponseFailure(final ResponseBody responseBody) {
                    updateTagUi(STATUS_TAG_LOAD_FAILED);
                }
            });
        }
    }

    /**
     * Records the status for the retry handler. LOADING and FAILED only change the message and
     * icon; SUCCESS hides that message and shows the tag list.
     */
    private void updateTagUi(final int status) {
        mTagStatus = status;
        switch (status) {
            case STATUS_TAG_LOADING:
                mTagStateTextView.setText(getString(R.string.tag_loading));
                mTagStateImageView.setImageResource(R.drawable.ic_tag_loading);
                break;
            case STATUS_TAG_LOAD_FAILED:
                mTagStateImageView.setImageResource(R.drawable.ic_tag_load_failed);
                mTagStateTextView.setText(getString(R.string.tag_load_failed));
                break;
            case STATUS_TAG_LOAD_SUCCESS:
                mTagStateLayout.setVisibility(View.GONE);
                mTagScrollView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before the emoji panel is first opened, since binding happens only when it is
     * inflated.
     */
    public void bindEditText(final EditText editText) {
        mBindedEditText = editText;
    }

    /**
     * Only switches the panel to the recording UI; startRecord is not called here.
     */
    @Override
    protected void onPermissionGranted(final int requestCode) {
        if (requestCode == REQUEST_PERMISSION_AUDIO) {
            updateAudioUi(STATUS_AUDIO_RECORD);
        }
    }

    @Override
    protected void onPermissionRejected(final int requestCode) {
        if (requestCode == REQUEST_PERMISSION_AUDIO) {
            ToastUtils.showMessage(getActivity(), getString(R.string.no_record_audio_permission));
        }
    }

    /**
     * Stores the state, then shows the views for it; it needs the audio panel inflated. RECORD
     * resets the timer to "0“" in the same format handleTime uses under a minute, and PLAY shows
     * the static icon and mLastTime as the clip's length.
     */
    private void updateAudioUi(final int status) {
        mAudioStatus = status;
        switch (status) {
            case STATUS_AUDIO_INIT:
                mPlayAudioLayout.setVisibility(View.GONE);
                mRecordAudioLayout.setVisibility(View.VISIBLE);
                mRecordAudioIndicator.setVisibility(View.INVISIBLE);
                mRecordAudioTimeTextView.setVisibility(View.INVISIBLE);
                mRecordAudioImageView.setImageResource(R.drawable.audio_unclicked);
                mRecordHintTextView.setText(getString(R.string.click_start_record));
                break;
            case STATUS_AUDIO_RECORD:
                mRecordAudioIndicator.setVisibility(View.VISIBLE);
                mRecordAudioTimeTextView.setVisibility(View.VISIBLE);
                mRecordAudioTimeTextView.setText("0\u201c");
                mRecordAudioImageView.setImageResource(R.drawable.audio_clicked);
                mRecordHintTextView.setText(getString(R.string.click_stop_record));
                break;
            case STATUS_AUDIO_PLAY:
                //init ui
                mAudioPlayIndicator.setImageDrawable(mStaticAudioDrawable);
                mPlayAudioLayout.setVisibility(View.VISIBLE);
                mRecordAudioLayout.setVisibility(View.GONE);
                mAudioTimeTextView.setText(mLastTime);
                break;
            default:
                break;
        }
    }

    /**
     * A recording in progress is stopped when the fragment pauses; a recorder still in STARTING is
     * not stopped.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAudioRecordStatus == STATUS_RECORD_STARTED) {
            mAudioRecorder.stopRecording();
        }
    }

    /**
     * Truncates to whole seconds. Under a minute it gives seconds followed by “, e.g. 45300 ms
     * gives "45“". From a minute up it gives minutes'seconds followed by ” with seconds
     * zero-padded, e.g. 65000 ms gives "1'05”" and 75000 ms gives "1'15”".
     */
    private String handleTime(final long timeMills) {
        final int second = (int) (timeMills / 1000);
        String s;
        if (second < 60) {
            s = second + "“";
        } else {
            final int minutes = second / 60;
            final int minSecond = second % 60;
            if (minSecond < 10) {
                s = minutes + "'0" + minSecond + "”";
            } else {
                s = minutes + "'" + minSecond + "”";
            }
        }
        return s;
    }

    /**
     * Runs on the main thread and needs the picture panel inflated, since it uses mImageAdapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(final SureImgEvent event) {
        Log.e("kuaizhan", "" + event.imgList.size());
        // Inserting in reverse at index 0 keeps the picked order and leaves the add-button entry
        // last; e.g. [add] with picks [a, b] becomes [b, add] and then [a, b, add].
        for (int i = event.imgList.size() - 1; i >= 0; i--) {
            mSelectedPhotoList.add(0, new Photo(event.imgList.get(i)));
        }
        mImageAdapter.notifyDataSetChanged();
    }

    /**
     * Uploads the video chosen in the picker and shows it in the preview; its uploaded address goes
     * out with the post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoSelected(final ShowVideoEvent event) {
        // An event without a video is ignored.
        final VideoPhoto video = event.videoPhoto;
        if (video == null) {
            return;
        }
        mLoadingDialog.show();
        // OkHttpUtils.upload returns its result directly, so it runs on a new thread to keep the
        // main thread free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = OkHttpUtils.upload(new File(video.videoPath), "video/mp4");
                mLoadingDialog.dismiss();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null address means the upload failed.
                        if (url == null) {
                            onVideoUploadFailed();
                        } else {
                            // The preview uses the picked video's local thumbnail, and the
                            // uploaded address becomes the one sent with the post.
                            updateVideoUi(STATUS_VIDEO_PREVIEW);
                            mRealUploadUrl = url;
                            Picasso.with(getActivity()).load(video.imgPath).into(mVideoFrameImageView);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Puts what the panel holds for the post into the intent for SendTopicService: the chosen
     * photos, the recorded clip, the selected tags' ids and the video's address.
     */
    public void putAttachments(final Intent intent) {
        // Keeps only real photos (resId -1), in list order, so the add-button entry is left out.
        final ArrayList<String> photos = new ArrayList<>();
        for (final Photo photo : mSelectedPhotoList) {
            if (photo.resId == -1) {
                photos.add(photo.localUri);
            }
        }
        // Tag ids in the order the tags were selected.
        final ArrayList<String> tagIds = new ArrayList<>();
        for (final Tag tag : mSelectedTagList) {
            tagIds.add(tag.tagId);
        }
        intent.putStringArrayListExtra(SendTopicService.EXTRA_PHOTOS, photos);
        // The audio path and the video address may be null or empty when nothing was attached.
        intent.putExtra(SendTopicService.EXTRA_AUDIO, mAudioFilePath);
        intent.putStringArrayListExtra(SendTopicService.EXTRA_TAG_IDS, tagIds);
        intent.putExtra(SendTopicService.EXTRA_VIDEO_URL, mRealUploadUrl);
    }

    /**
     * Reports only the send tap; the listener decides what sending means.
     */
    public static interface OnSendListener {
        public void onSendClick();
    }

    /**
     * Replaces any previous listener; passing null disables the send button's effect.
     */
    public void setOnSendListener(final OnSendListener listener) {
        mListener = listener;
    }
}
