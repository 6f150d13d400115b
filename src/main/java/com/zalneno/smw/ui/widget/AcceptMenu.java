/*
 * Bottom popup menu for one answer. Every item sends its click to the single listener passed in.
 * setClickedModel stores the answer and shows or hides accept, reply and delete according to who
 * wrote it and who asked the question. Report and cancel are never hidden. The listener reads the
 * answer back through getClickedModel, which returns null until setClickedModel has been called.
 */
package com.zalneno.smw.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalneno.smw.model.VoiceAnswerModel;
import com.zalneno.smw.utils.ResUtil;

/**
 * <p>
 * 问题详情中点击一条回答弹出的底部菜单：采纳、回复、举报、删除、取消，点击交给传入的监听处理
 * </p>
 */
public class AcceptMenu extends PopupWindow {

    private final String userId;
    private final String eventId;
    private final String questionUserId;
    private final View acceptView;
    private final View answerView;
    private final View deleteView;
    private VoiceAnswerModel clickedModel;

    /**
     * @param userId         当前登录用户
     * @param eventId        问题id
     * @param questionUserId 提问者
     */
    public AcceptMenu(Context context, View.OnClickListener listener, String userId, String eventId,
            String questionUserId) {
        super(context);
        this.userId = userId;
        this.eventId = eventId;
        this.questionUserId = questionUserId;
        ResUtil res = ResUtil.getResofR(context);
        View content = View.inflate(context, res.getLayout("accept_menu"), null);
        this.acceptView = content.findViewById(res.getId("tvAccept"));
        this.answerView = content.findViewById(res.getId("tvAnswer"));
        this.deleteView = content.findViewById(res.getId("tvDelete"));
        this.acceptView.setOnClickListener(listener);
        this.answerView.setOnClickListener(listener);
        this.deleteView.setOnClickListener(listener);
        // Report and cancel keep no fields because their visibility never changes.
        content.findViewById(res.getId("tvReport")).setOnClickListener(listener);
        content.findViewById(res.getId("tvCancel")).setOnClickListener(listener);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background together with focusable and outside-touchable lets a touch
        // outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * 设置被点击的回答，并据此决定菜单项：自己的回答可删除，别人的回答可回复，
     * 提问者可采纳他人尚未被采纳的回答
     */
    public void setClickedModel(VoiceAnswerModel model) {
        this.clickedModel = model;
        // For answers of type 3 the author is comment_user_id. For every other type it is user_id.
        final String authorId = model.getAnswerType() == 3 ? model.getComment_user_id() : model.getUser_id();
        final boolean own = this.userId != null && this.userId.equals(authorId);
        // Accepting needs all of these: the viewer did not write the answer, the type is 2,
        // is_accept is not 1, and the viewer is the asker. For example, the asker viewing someone
        // else's unaccepted type-2 answer sees accept and reply but not delete.
        final boolean canAccept = !own && model.getAnswerType() == 2 && model.getIs_accept() != 1
                && this.userId != null && this.userId.equals(this.questionUserId);
        this.acceptView.setVisibility(canAccept ? View.VISIBLE : View.GONE);
        this.answerView.setVisibility(own ? View.GONE : View.VISIBLE);
        this.deleteView.setVisibility(own ? View.VISIBLE : View.GONE);
    }

    public VoiceAnswerModel getClickedModel() {
        return this.clickedModel;
    }

    public String getEventid() {
        return this.eventId;
    }
}
