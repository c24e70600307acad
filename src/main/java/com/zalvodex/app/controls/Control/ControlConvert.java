/*
 * Numeric entry control for a unit conversion line. A master label reads "1<unit> = ", followed by
 * an editable number and a detail label. createItemView inflates the layout, binds the three
 * views, and picks the keyboard type from the data type. masterView and detailView are assigned
 * only there, so setMasterTxt and setDetailTxt rely on it having run first. The setText overloads
 * keep the cached text field and the EditText in step, and post view updates through
 * AppUtil.setUI.
 */
package com.zalvodex.app.controls.Control;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.BillItem;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.DensityUtil;
import com.zalvodex.app.core.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ControlConvert extends Control{
	public ControlConvert(){
		super();
	}
	public ControlConvert(Context ctxt, BillItem mbi,boolean smaster) {
		super(ctxt, mbi,smaster);
	}
	public View createItemView(ViewGroup container){
		try {
				View view= LayoutInflater.from(getContext()).inflate(
				  R.layout.billcontrolconvert_layout, null);
				container.addView(view);
				//setview初始化
				Integer heigth=this.getHeigth();
				// Height is clamped to at least 48 dp before conversion to pixels; null or 30
				// becomes 48, while 60 stays 60.
				if (heigth==null)heigth=48;
				if (heigth<48)heigth=48;
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = DensityUtil.dipToPx(this.getContext(),heigth);
				view.setLayoutParams(params);

				TextView masterView=(TextView) view.findViewById(R.id.master_item);
				EditText edittext= (EditText)view.findViewById(R.id.input_item);
				TextView detilView= (TextView)view.findViewById(R.id.detail_item);
				setLabelView((TextView) view.findViewById(R.id.billcontrolconvert_label));
				setEditLayout((RelativeLayout)view.findViewById(R.id.billcontrolconvert_editview));

				setMasterView(masterView);
				setContentView(edittext);
				setDetailView(detilView);
				setView(view);

				// Signed integer input is the default, kept for data types the switch below does
				// not list.
				this.getContentView().setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
						+ InputType.TYPE_CLASS_NUMBER);
				this.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						controlFocusChange(ControlConvert.this.getContext(),v,hasFocus);
						if (ControlConvert.this.hadOtherFocusChange())
							ControlConvert.this.getOtherFocusChange().set(hasFocus);
					}
				});
				// TYPE_NULL keeps the soft keyboard from opening, and with the cursor hidden the
				// field only displays its value.
				if (isReadOnly()){
					this.getContentView().setCursorVisible(false);
					this.getContentView().setInputType(InputType.TYPE_NULL);
					this.getContentView().setClickable(false);
				}else{
					// Long and Double accept signed decimals, Int accepts signed whole numbers,
					// and DateTime uses the date/time keyboard class.
					switch (this.getDataType())
					{
						case "Long":
							this.getContentView().setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
									+ InputType.TYPE_NUMBER_FLAG_DECIMAL+InputType.TYPE_CLASS_NUMBER);
							break;
						case "Int":
							this.getContentView().setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED+InputType.TYPE_CLASS_NUMBER);
							break;
						case "Double":
							this.getContentView().setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED
									+ InputType.TYPE_NUMBER_FLAG_DECIMAL+InputType.TYPE_CLASS_NUMBER);
							break;
						case "DateTime":
							this.getContentView().setInputType(InputType.TYPE_CLASS_DATETIME);
							break;
					}
				}
		}
		catch (Exception ex){
			AppUtil.Toast(this.getContext(),this.getTAG()+this.getContext().getString(R.string.CreateItemViewFailure),ex);
		}
		return this.view;
	}

	private TextView masterView;

	public TextView getMasterView() {
		return masterView;
	}
	public void setMasterView(TextView masterView) {
		this.masterView = masterView;
	}

	private TextView detailView;
	public TextView getDetailView() {
		return detailView;
	}
	public void setDetailView(TextView detailView) {
		this.detailView = detailView;
	}

	private String masterTxt;

	public String getMasterTxt() {
		return masterTxt;
	}

	public void setMasterTxt(String masterTxt) {
		try
		{
			this.masterTxt = masterTxt;
			// The amount is fixed at 1, so a masterTxt of "box" shows as "1box = ".
			AppUtil.setUI(this.context,handler -> masterView.setText("1"+masterTxt+" = "));
		}
		catch (Exception ex){
			AppUtil.Toast(this.context,this.getTAG()+this.context.getString(R.string.SetMasterTxtFailure),ex);
		}
	}

	private String detailTxt;

	public String getDetailTxt() {
		return detailTxt;
	}

	public void setDetailTxt(String detailTxt) {
		try
		{
			this.detailTxt = detailTxt;
			AppUtil.setUI(this.context,handler -> detailView.setText(detailTxt));
		}
		catch (Exception ex){
			AppUtil.Toast(this.context,this.getTAG()+this.context.getString(R.string.SetDetailTxtFailure),ex);
		}
	}

	/**
	 * Resets the base state, then blanks both side labels so no stale unit text remains.
	 */
	public void clear() {
		super.clear();
		this.setMasterTxt("");
		this.setDetailTxt("");
	}

	public void setText(String str) {
		setText(str,true);
	}

	public void setText(){ setText(true);}

	/**
	 * Derives the display string from the value. When the value and text columns are the same, it
	 * formats by data type. When both columns are null, it uses the value's toString. Otherwise it
	 * reuses the cached text. A null value always yields an empty string.
	 */
	public void setText(boolean refreshUI)
	{
		try
		{
			if (this.getValue() != null) {
				if (this.getValueColumn() != null && this.getTextColumn() != null && this.getValueColumn().equals(this.getTextColumn())) {
					switch (this.getDataType()) {
						case "Int":
							this.setText(this.getInt().toString(),refreshUI);
							break;
						case "Double":
							this.setText(this.getDouble().toString(),refreshUI);
							break;
						case "DateTime":
							// For DateTime the default value is used as the date pattern, not as a
							// value.
							DateFormat df = new SimpleDateFormat(this.getDefValue());
							Date date = this.getDate();
							if (date != null)
								this.setText(df.format(date),refreshUI);
							else
								this.setText("",refreshUI);
							break;
						default:
							if (this.getValue() != null)
								this.setText(this.getValue().toString(),refreshUI);
							else
								this.setText("",refreshUI);
							break;
					}
				} else if (this.getValueColumn() == null && this.getTextColumn() == null) {
					if (this.getValue() != null)
						this.setText(this.getValue().toString(),true);
					else
						this.setText("",refreshUI);
				} else {
					if (StringUtil.isNotEmpty(this.text)) {
						this.setText(this.text,true);
					} else
						this.setText("",refreshUI);
				}
			} else
				this.setText("",refreshUI);
		}
		catch (Exception ex){
			AppUtil.Toast(this.getContext(),this.getTAG()+this.getContext().getString(R.string.SetTextUpdateFailure),ex);
		}
	}

	/**
	 * A null string is ignored entirely. The view is only updated when it exists, a refresh is
	 * requested and its shown text differs, which avoids a UI post when nothing would change.
	 */
	public void setText(String str,boolean refreshUI){
		if (str != null) {
			try
			{
				if (!str.equals(this.text)) {
					this.text = str;
				}
				if (this.getContentView() != null && refreshUI) {
					if (!this.getContentView().getText().toString().equals(str))
						AppUtil.setUI(this.context,handler -> ControlConvert.this.getContentView().setText(str));
				}
			}
			catch (Exception ex){
				AppUtil.Toast(this.getContext(),this.getTAG()+this.getContext().getString(R.string.SetTextTextUpdateFailure),ex);
			}
		}
	}

	public EditText getContentView() {
		return contentView;
	}

	/**
	 * Tagging the EditText with this control lets code that only holds the view get back to its
	 * control.
	 */
	public void setContentView(EditText mContentView) {
		this.contentView = mContentView;
		this.contentView.setTag(this);
	}

	@Override
	public String getTAG() {
		if (StringUtil.isEmpty(super.getTAG()) && getContext() != null) {
			super.setTAG(getContext().getString(R.string.ControlConvert));
		}
		return super.getTAG();
	}
}
