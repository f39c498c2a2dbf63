/*
 * Shows a success screen once a saver mode has been applied. It reads the mode and its list
 * position from the intent, picks a label for it, and plays tick, mask and bow animations. The
 * animations are inflated from XML by a parser in this class that builds built-in animation types
 * and builds other tags by class name through reflection. onCreate starts the two mask animations
 * and onStart starts the tick and the bow rotation. Both buttons only close the screen.
 */
package com.fentedex.battery.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.battery.R;
import com.fentedex.battery.bean.SaverModeBean;
import com.fentedex.battery.view.SuccessTickView;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.BatteryUtils;

public class SaveModeResultActivity extends BaseActivity implements View.OnClickListener {
	private View           		backButton;
	private ImageView           returnImage;
	private View           		saveButton;
	private FrameLayout    		successFrame;
	private View           		leftMask;
	private View           		rightMask;
	private SuccessTickView     successTick;
	private int                 resultModePosition;
    private SaverModeBean       resultMode;
	private Animation           bowAnimation;
	private AnimationSet        maskAnimation;
	private TextView            modeResultText;
	private String              resultText          = "";

	// Inflates the animation tree under the parser's current element, adding each child to parent when given
	private static Animation parseAnimation(Context context, XmlPullParser parser, AnimationSet parent, AttributeSet attrs)
	throws XmlPullParserException, IOException {
		// The loop stops at an END_TAG (3) at or above the starting depth or at END_DOCUMENT (1),
		// and skips everything but START_TAG (2). A "set" recurses to fill its children, and the
		// last animation built at this level is returned.
		int depth = parser.getDepth();
		Animation animation = null;
		while (true) {
			int type = parser.next();
			if (((type == 3) && (parser.getDepth() <= depth)) || (type == 1))
				break;
			if (type != 2) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("set")) {
				animation = new AnimationSet(context, attrs);
				parseAnimation(context, parser, (AnimationSet) animation, attrs);
			} else if (name.equals("alpha")) {
				animation = new AlphaAnimation(context, attrs);
			} else if (name.equals("scale")) {
				animation = new ScaleAnimation(context, attrs);
			} else if (name.equals("rotate")) {
				animation = new RotateAnimation(context, attrs);
			} else if (name.equals("translate")) {
				animation = new TranslateAnimation(context, attrs);
			} else {
				// Any other tag is taken as a class name with a (Context, AttributeSet)
				// constructor; any failure becomes a RuntimeException naming the tag.
				try {
					Class animationClass = Class.forName(name);
					Class[] parameterTypes = new Class[2];
					parameterTypes[0] = Context.class;
					parameterTypes[1] = AttributeSet.class;
					Constructor constructor = animationClass.getConstructor(parameterTypes);
					Object[] arguments = new Object[2];
					arguments[0] = context;
					arguments[1] = attrs;
					animation = (Animation) constructor.newInstance(arguments);
				} catch (Exception e) {
					throw new RuntimeException("Unknown animation name: " + parser.getName() + " error:" + e.getMessage());
				}
			}
			if (parent != null) {
				parent.addAnimation((Animation) animation);
			}
		}
		return animation;
	}

	/**
	 * Parse and I/O errors are rethrown as Resources.NotFoundException carrying the resource id in
	 * hex and the original cause; the parser is closed in every case.
	 */
	public static Animation loadAnimation(Context context, int id)
	throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		Animation animation;
		try {
			XmlResourceParser resourceParser = context.getResources().getAnimation(id);
			parser = resourceParser;
			animation = parseAnimation(context, (XmlPullParser) parser, null, Xml.asAttributeSet(parser));
		} catch (XmlPullParserException e) {
			Resources.NotFoundException notFound = new Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(id));
			notFound.initCause(e);
			throw notFound;
		} catch (IOException e) {
			Resources.NotFoundException notFound = new Resources.NotFoundException("Can't load animation resource ID #0x" + Integer.toHexString(id));
			notFound.initCause(e);
			throw notFound;
		} finally {
			if (parser != null)
				parser.close();
		}
		return animation;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_save_result:
				finish();
				break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_mode_result);
		// Position defaults to 3 when absent, which maps to no fixed label below. The "resultItem"
		// extra is read without a null check, so the intent must carry it.
		this.resultModePosition = getIntent().getIntExtra("resultModePosition", 3);
		this.resultMode = getIntent().getParcelableExtra("resultItem");
		this.backButton = findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this);

		this.returnImage=(ImageView)findViewById(R.id.imgReturn);
		BatteryUtils.setSvg(returnImage,this,R.xml.back_icon,24.0F);

		this.saveButton = findViewById(R.id.btn_save_result);
		this.saveButton.setOnClickListener(this);
		this.successFrame = ((FrameLayout) findViewById(R.id.success_frame));
		this.leftMask = this.successFrame.findViewById(R.id.mask_left);
		this.rightMask = this.successFrame.findViewById(R.id.mask_right);
		this.successTick = ((SuccessTickView) this.successFrame.findViewById(R.id.success_tick));
		this.bowAnimation = loadAnimation(this, R.anim.success_bow_roate);
		this.maskAnimation = ((AnimationSet) loadAnimation(this, R.anim.success_mask_layout));
		this.modeResultText = (TextView) findViewById(R.id.mode_result);
		String string = "";
		// Type 1 shows the default-mode string; type 0 maps positions 0, 1, 2 to the prolong,
		// general and sleep strings (e.g. position 1 gives general) and any other position to the
		// mode name; other types show the name.
		if (this.resultMode.type != 1) {
			if (this.resultMode.type == 0) {
				switch (this.resultModePosition) {
					case 0:
						string = getString(R.string.prolong);
					break;
					case 1:
						string = getString(R.string.general);
					break;
					case 2:
						string = getString(R.string.sleep);
					break;
					default:
						string = this.resultMode.name;
				}
			} else {
				string = this.resultMode.name;
			}
		} else {
			string = getString(R.string.default_mode);
		}
		this.resultText = string;
		this.modeResultText.setText(this.resultText);
		this.successFrame.setVisibility(View.VISIBLE);
		// The mask set must hold at least two child animations: index 0 drives the left mask and
		// index 1 the right.
		this.leftMask.startAnimation(this.maskAnimation.getAnimations().get(0));
		this.rightMask.startAnimation(this.maskAnimation.getAnimations().get(1));
	}

	protected void onStart() {
		super.onStart();
		this.successTick.startTickAnim();
		// Starting the bow animation on the right mask replaces the mask animation that onCreate
		// started on that view.
		this.rightMask.startAnimation(this.bowAnimation);
	}
}
