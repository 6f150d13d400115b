package com.zalneno.smw.emoji;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalneno.smw.utils.ResUtil;
import com.zalneno.smw.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带表情面板的评论输入栏：表情按钮 btn_face 切换表情面板 face_grid，
 * 点表情把表情代码插入输入框 chat_edit_input，最后一格为删除键
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Cells per row; the delete key takes the cell after the last emoji.
	 */
	private static final int FACE_COLUMNS = 7;

	private EditText editText;
	private View faceButton;
	private GridView faceGrid;
	/** 表情代码，顺序同表情文件 */
	private List<String> faceTexts;

	public FaceRelativeLayout(Context context) {
		super(context);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ResUtil res = ResUtil.getResofR(getContext());
		editText = (EditText) findViewById(res.getId("chat_edit_input"));
		faceButton = findViewById(res.getId("btn_face"));
		faceGrid = (GridView) findViewById(res.getId("face_grid"));
		// Keys come in file order, so cell n shows the n-th code of the emoji file. The first call
		// here reads the file.
		faceTexts = new ArrayList<String>(FaceConversionUtil.getInstace().getEmojiMap(getContext()).keySet());
		faceGrid.setNumColumns(FACE_COLUMNS);
		faceGrid.setAdapter(new FaceAdapter());
		faceGrid.setOnItemClickListener(this);
		faceButton.setOnClickListener(this);
		editText.setOnClickListener(this);
	}

	/**
	 * 隐藏表情面板
	 *
	 * @return 面板原先是显示的则返回 true
	 */
	public boolean hideFaceView() {
		if (faceGrid.getVisibility() == View.VISIBLE) {
			faceGrid.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == faceButton) {
			// Toggle: a visible panel is hidden; otherwise the keyboard is dismissed before the
			// panel shows, so the two never overlap.
			if (!hideFaceView()) {
				UIUtil.hideSoftInput(getContext(), editText);
				faceGrid.setVisibility(View.VISIBLE);
			}
		} else if (v == editText) {
			// Tapping the input closes the panel so it does not sit under the keyboard.
			hideFaceView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Editable text = editText.getText();
		int selection = editText.getSelectionStart();
		// Position faceTexts.size() is the extra cell added by getCount(), which is the delete
		// key.
		if (position == faceTexts.size()) {
			// 删除键：光标前是表情代码则整段删除，否则删一个字
			if (selection > 0) {
				String before = text.subSequence(0, selection).toString();
				int start = selection - 1;
				// Example: before "ab[微笑]" with cursor 6 deletes from index 2, removing all of
				// "[微笑]"; text not ending in "]" loses one character.
				if (before.endsWith("]") && before.lastIndexOf('[') >= 0) {
					start = before.lastIndexOf('[');
				}
				text.delete(start, selection);
			}
		} else {
			// getSelectionStart() is -1 when there is no cursor, so the code then goes at the
			// start. Inserting the spanned string keeps its image.
			text.insert(Math.max(selection, 0),
					FaceConversionUtil.getInstace().getExpressionString(getContext(), faceTexts.get(position)));
		}
	}

	/** 表情面板的格子：全部表情加一个删除键 */
	private class FaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell per code plus one for the delete key.
			return faceTexts.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < faceTexts.size() ? faceTexts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(getContext());
				// Padding is set only on new views; recycled views already carry it.
				int padding = UIUtil.dip2px(getContext(), 6);
				imageView.setPadding(padding, padding, padding, padding);
			}
			String name = position < faceTexts.size()
					? FaceConversionUtil.getInstace().getEmojiMap(getContext()).get(faceTexts.get(position))
					: "emoji_del";
			imageView.setImageResource(ResUtil.getResofR(getContext()).getDrawable(name));
			return imageView;
		}
	}
}
