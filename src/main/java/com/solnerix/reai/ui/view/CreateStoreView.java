/*
 * Runs the form for creating or editing a store. The constructor inflates the layout and routes
 * every control to onClick, setmStore switches the form to edit mode and fills it from an existing
 * Store, and doSubmit checks the inputs field by field, copies them into mStore and sends it, with
 * a progress dialog guarded by a 60-second timeout. Replies come back through handleMessage, which
 * clears the dialog and the timeout and opens the store detail view on success. The chosen sport
 * type and fee are kept as id strings in their buttons' tags, and doSubmit reads them from there.
 * A picked picture ends up in the showSelectPicture preview, whose bitmap becomes the store icon.
 */
package com.solnerix.reai.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.FeeType;
import com.solnerix.reai.data.LocationData;
import com.solnerix.reai.data.ServerPageData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.controls.ITOContextMenu;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Holds at most one Store in mStore; it stays null for a new store until doSubmit creates one, and
 * setmStore assigns it when editing.
 */
public class CreateStoreView extends ITOViewBase implements View.OnClickListener{
	private EditText mStoreNameEdit;
	private EditText mStoreAddEdit;
	private EditText mQQNumEdit;
	private EditText mMobilePhoneEdit;
	private EditText mEmailEdit;
	private TextView mLocationTip;
	private TextView tvSportType;
	/**
	 * Set only by the -1010 reply in handleMessage; doSubmit copies its province, city, area and
	 * coordinates into the store.
	 */
	private LocationData mLocation;
	private ImageView showSelectPicture;
	private Button mConsumerCredit;
	private Button sportTypeButton;
	private Button btnSportItemSelect;
	private ImageView btnLocation;
	private Button btnAlbums;
	private Button btnPhotoGraph;
	private EditText etDescription;
	private Store mStore;
	private Uri originalUri;
	private LinearLayout llStoreTypeInner;
	private LinearLayout llStoreTypeOuter;
	private ImageView ivStoreTypeInner;
	private ImageView ivStoreTypeOuter;
	private ImageView ivWeibo;
	private LinearLayout llWeibo;
	

	
	public Store getmStore() {
		return mStore;
	}

	/**
	 * Puts the form into edit mode by changing the title and submit text, then copies each stored
	 * field into its control; controls whose value cannot be parsed keep their defaults.
	 */
	public void setmStore(Store mStore) {
		this.mStore = mStore;
		//This is a handle of editing.
		Button btnSubmit= ((Button)findViewById(R.id.btnCreatSubmit));
		btnSubmit.setText(R.string.submit_edit);
		TextView tvTitle = (TextView)findViewById(R.id.tvCreatStoreTitle);
		tvTitle.setText(R.string.edit_store);
		
		this.mStoreNameEdit.setText(mStore.getName());
		this.mStoreAddEdit.setText(mStore.getAddress());
		// The coordinate tip is filled only when both values are positive; otherwise it keeps the
		// text the layout gives it.
		if(mStore.getJingdu()>0 && mStore.getWeidu()>0)
		{
			this.mLocationTip .setText(mStore.getJingdu()+ "," + mStore.getWeidu());
			this.mLocationTip.setVisibility(View.VISIBLE);
		}
		String storeType = mStore.getType();
		// Matches the format doSubmit writes ("1", "2" or "1|2"), so for example "1|2" selects
		// both store-type icons.
		ivStoreTypeInner.setSelected(storeType != null?storeType.indexOf("1")!=-1 : false);
		ivStoreTypeOuter.setSelected(storeType != null?storeType.indexOf("2")!=-1 : false);
		
		// If getClasses is not a number or names no known sport, the button tag stays as it was,
		// so doSubmit asks for a sport type until the user picks one.
		try{
			int classId = Integer.parseInt(mStore.getClasses());
			String classStr = SportClass.getSportNameById(classId);
			if(classStr != null)
			{
				sportTypeButton.setTag(classId+"");
				sportTypeButton.setText(classStr);
			}
			
		}catch(Exception e){
			
		}
		
		
		// On a parse failure or unknown fee id, the button keeps the first fee the constructor
		// set.
		try{
			int feeId = Integer.valueOf(mStore.getFee());
			String feeStr = FeeType.getFeeNameById(feeId);
			if(feeStr != null)
			{
				mConsumerCredit.setTag(feeId+"");
				mConsumerCredit.setText(feeStr);
			}
			
		}catch(Exception e){
			
		}
		
		this.mEmailEdit.setText(mStore.getEmail());
		// A zero or negative value shows an empty field instead of "0".
		this.mQQNumEdit.setText((mStore.getQq() > 0)?mStore.getQq()+"":"");
		this.mMobilePhoneEdit.setText(""+mStore.getPhone());
		
		etDescription.setText(mStore.getTextstr());

		//show the first cached album picture as preview
		Bitmap temp = null;
		// Only the first album's big picture is tried, and only from the image cache; if it is not
		// cached, the preview is left unchanged.
		if(mStore.getAlbums() != null && mStore.getAlbums().size() > 0){
			temp = CacheUtils.getImage(Util.getPicNameByUrlPath(mStore.getAlbums().get(0).getBigurl()));
		}
		if(temp != null)
		{
			showSelectPicture.setImageBitmap(temp);
			showSelectPicture.setVisibility(View.VISIBLE);
		}
		
	}

	public CreateStoreView(Context context) {
		super(context);
		this.mViewId = VIEW_CREATE_STORE;

		// Inflation has to come first, because every findViewById below looks up a control from
		// this layout.
		mInflater.inflate(R.layout.create_store, this);

		 
		btnLocation = (ImageView)findViewById(R.id.ivLocationButton);
		btnLocation.setOnClickListener(this);
		
		llStoreTypeInner = (LinearLayout)findViewById(R.id.llStoreTypeInner);
		llStoreTypeInner.setOnClickListener(this);
		llStoreTypeOuter = (LinearLayout)findViewById(R.id.llStoreTypeOuter);
		llStoreTypeOuter.setOnClickListener(this);
		
		ivStoreTypeInner = (ImageView)findViewById(R.id.ivStoreTypeInner);
		ivStoreTypeOuter = (ImageView)findViewById(R.id.ivStoreTypeOuter);
		tvSportType = (TextView)findViewById(R.id.tvSportType);
		
		mStoreNameEdit = (EditText) this.findViewById(R.id.etStoreName);
		mStoreAddEdit  = (EditText) this.findViewById(R.id.etStoreAddress);
		
		
		mLocationTip = (TextView)this.findViewById(R.id.tvLocationTip);
		
		sportTypeButton = (Button) this.findViewById(R.id.btnSportType);

		sportTypeButton.setOnClickListener(this);
		
		mQQNumEdit = (EditText) this.findViewById(R.id.etQqNumber);
		
		mMobilePhoneEdit = (EditText) this.findViewById(R.id.etPhoneNumber);
		mEmailEdit = (EditText) this.findViewById(R.id.etEmail);

		
		mConsumerCredit = (Button)findViewById(R.id.btnConsumerCredit);
		mConsumerCredit.setOnClickListener(this);

		findViewById(R.id.btnAlbums).setOnClickListener(this);
		findViewById(R.id.btnPhotoGraph).setOnClickListener(this);

		btnSportItemSelect = (Button)findViewById(R.id.btnSportItemSelect);
		btnSportItemSelect.setOnClickListener(this);

		etDescription = (EditText) this.findViewById(R.id.etDescription);

		btnAlbums = (Button)findViewById(R.id.btnAlbums);
		btnAlbums.setOnClickListener(this);
		btnPhotoGraph = (Button)findViewById(R.id.btnPhotoGraph);
		btnPhotoGraph.setOnClickListener(this);



		showSelectPicture = (ImageView)findViewById(R.id.ivStoreIconPreview);
		findViewById(R.id.btnCreatSubmit).setOnClickListener(this);
		
		ivWeibo = (ImageView)findViewById(R.id.btnWeibo);
		llWeibo = (LinearLayout)findViewById(R.id.llWeibo);
		llWeibo.setOnClickListener(this);
		llWeibo.setSelected(false);
		// Sets a default fee as both text and id tag, so doSubmit has a parseable fee even if the
		// selector is never opened.
		String[] feeTypes = FeeType.getFeeNameList();
		mConsumerCredit.setText(feeTypes[0]);
		mConsumerCredit.setTag(FeeType.getFeeIdByName(feeTypes[0])+"");
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
			case R.id.ivLocationButton:
				// Hides the keyboard before switching to the location finder view so it does not
				// stay over the next screen.
				Tools.hideSoftKeyBoard(mStoreNameEdit);
				AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_LOCATION_FIND);
				break;
			case R.id.btnConsumerCredit:
				showFeeTypeSelector();
				break;
			case R.id.btnAlbums:
				loadImageFromAlbums();
				break;
			case R.id.btnPhotoGraph:
				loadImageFromCamera();
				break;
			case R.id.btnCreatSubmit:
				doSubmit();
				break;
			case R.id.btnSportType:
				showSportTypeSelector();
				break;
			case R.id.llStoreTypeInner:
				// The rows only toggle the icons' selected state; doSubmit reads the icons, not
				// the rows.
				ivStoreTypeInner.setSelected(!ivStoreTypeInner.isSelected());
				break;
			case R.id.llStoreTypeOuter:
				ivStoreTypeOuter.setSelected(!ivStoreTypeOuter.isSelected());
				break;
			case R.id.llWeibo:
				ivWeibo.setSelected(!ivWeibo.isSelected());
				break;
		}
	}
	
	/**
	 * Starts the system picker for any openable image. The result is tagged REQUEST_ALBUMS_IMAGE,
	 * which onGetImage checks. A failure here, including the cast of the engine context to
	 * MainActivity, shows the albums error toast.
	 */
	private void loadImageFromAlbums()
	{
		try{
		Intent mIntent = new Intent(Intent.ACTION_GET_CONTENT); 
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
		((MainActivity)AppEngine.getInstance().getContext()).startActivityForResult(mIntent, MainActivity.REQUEST_ALBUMS_IMAGE);
		}
		catch(Exception e)
		{
			Toast.makeText(getContext(), R.string.store_load_albums_fault,Toast.LENGTH_LONG).show();
		}
	}
	
	private void loadImageFromCamera()
	{
		// Only switches to the camera view; no intent is started here.
		AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_CAMERA);
	}
	
	/**
	 * Loads the picked or captured picture into the preview, capped at 400 pixels on its longer
	 * side. The source is chosen in this order: the gallery result when from is REQUEST_ALBUMS_IMAGE
	 * (the request code used in loadImageFromAlbums), then originalUri, then picData. If none applies, or
	 * decoding throws, no bitmap is produced and the finally block shows the failure toast.
	 */
	public void onGetImage(Uri data, int from, byte[] picData)
	{
		Tools.debug("onGetImage, data:"+data+",from:"+from);
		ContentResolver resolver = getContext().getContentResolver();
		Bitmap storeIconBitmap=null;
		try
		{
			System.gc();
			InputStream fis = null;
			// The source order here must match the reopen chain below, because the first decode
			// reads the stream to the end.
			if(from == MainActivity.REQUEST_ALBUMS_IMAGE)
			{
				if(data != null)
					fis = (FileInputStream)resolver.openInputStream(Uri.parse(data.toString()));
			}
			else if(originalUri != null)
			{
				Tools.debug("originalUri:"+originalUri.toString());
				fis = (FileInputStream)resolver.openInputStream(originalUri);
			}
			else if(picData != null && picData.length > 0)
			{
				Tools.debug("from picData:"+picData.length);
				fis = new ByteArrayInputStream(picData);
			}
			
			if(fis != null)
			{
			// The first pass decodes only the bounds, so it fills outWidth and outHeight without
			// allocating pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			//Test the size
			BitmapFactory.decodeStream(fis,null,options);
			options.inJustDecodeBounds = false;
			int w = Math.max(options.outWidth, options.outHeight);
			//Calc what size bitmap should I get.
			int be= (int)(w/400.0F);
			if (be <= 0)
			{
				be = 1;
			}
			
			// The compression tip shows only when the image is actually subsampled.
			if(be>1)
			{
				Toast.makeText(getContext(), R.string.compress_tip,Toast.LENGTH_LONG).show();
			}
			// The decoder may round this factor down to a power of two, so the result can still be
			// wider than 400 pixels.
			options.inSampleSize = be;
			fis.close();
			//Get the new smaller bitmap
			if(from == MainActivity.REQUEST_ALBUMS_IMAGE)
			{
				if(data != null)
				{
					fis = (FileInputStream)resolver.openInputStream(Uri.parse(data.toString()));
				}
			}
			else if(originalUri != null)
			{
				fis = (FileInputStream)resolver.openInputStream(originalUri);			
			}
			else if(picData != null && picData.length > 0)
			{
				Tools.debug("from picData:"+picData.length);
				fis = new ByteArrayInputStream(picData);
			}
			// Second pass decodes the real pixels from the reopened source using the sample size.
			storeIconBitmap  = BitmapFactory.decodeStream(fis,new Rect(), options);
			fis.close();

			}

			if(storeIconBitmap != null)
			{
				//scale it down so that its longer side is at most 400 pixels
				int side = Math.max(storeIconBitmap.getWidth(),storeIconBitmap.getHeight());
				if(side > 400)
				{
					boolean widthIsLarger = (storeIconBitmap.getWidth()>storeIconBitmap.getHeight());
					int desWidth;
					int desHeight;
					float scale;
					if(widthIsLarger)
					{
						desWidth = 400;
						scale = desWidth/(float)storeIconBitmap.getWidth();
						desHeight = (int)(storeIconBitmap.getHeight()*scale);
					}
					else
					{
						desHeight = 400;
						scale = desHeight/(float)storeIconBitmap.getHeight();
						desWidth = (int)(storeIconBitmap.getWidth()*scale);
					}
					storeIconBitmap = Bitmap.createScaledBitmap(storeIconBitmap,desWidth, desHeight, true);
				}

			}

			if(storeIconBitmap != null)
			{
				showSelectPicture.setImageBitmap(storeIconBitmap);
				showSelectPicture.setVisibility(View.VISIBLE);
			}

		} catch (Exception e)
			{
			}
			finally
			{
				// Runs even when an exception was swallowed above, so any path that leaves no
				// bitmap ends with the failure toast.
				if(storeIconBitmap == null)
					Toast.makeText(getContext(), R.string.store_load_fault,Toast.LENGTH_LONG).show();
			}

		
	}

	/**
	 * Lists fee names; the callback maps the chosen name back to its id and stores it as the tag
	 * string that doSubmit parses.
	 */
	private void showFeeTypeSelector()
	{
		final String[] feeTypes = FeeType.getFeeNameList();
		
		ITOContextMenu icm = new ITOContextMenu(getContext()
				, getContext().getString(R.string.consumer_credit), feeTypes, new ITOContextMenu.CallBack()
				{
					@Override
					public void onClickItem(int itemIndex) {
						int id = FeeType.getFeeIdByName(feeTypes[itemIndex]);
						mConsumerCredit.setTag(id + "");
						mConsumerCredit.setText(feeTypes[itemIndex]);
					}					
		});
		
		icm.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				
			}
			
		});
		
		icm.show();
	}
	
	/**
	 * Same pattern as the fee selector: the tag gets the sport id string, which doSubmit sends as
	 * the store's classes.
	 */
	private void showSportTypeSelector()
	{
		final String[] sportTypes = SportClass.getSportNameList();
		
		ITOContextMenu icm = new ITOContextMenu(getContext()
				, getContext().getString(R.string.sport_type), sportTypes, new ITOContextMenu.CallBack()
				{
					@Override
					public void onClickItem(int itemIndex) {
						int id = SportClass.getSportIdByName(sportTypes[itemIndex]);
						sportTypeButton.setTag(id+"");
						sportTypeButton.setText(sportTypes[itemIndex]);
					}					
		});
		
		icm.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				
			}
			
		});
		
		icm.show();
	}
	
	/**
	 * Each check shows a centered toast and returns early. Fields already copied before a failing
	 * check stay set on mStore, and a store created here is reused on the next attempt.
	 */
	private void doSubmit()
	{
		Context context = this.getContext();
		if(mStore == null)
			mStore = new Store();
		
		 String name = this.mStoreNameEdit.getText().toString();
		if(name==null || name.length()==0)
		{
			this.mStoreNameEdit.requestFocus();
			Toast toast = Toast.makeText(context, R.string.storename_none, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		else if(name.length()>20)
		{
			this.mStoreNameEdit.requestFocus();
			Toast toast = Toast.makeText(context, R.string.storename_invalid, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		name = Util.filterInvalidedChars(name);
		mStore.setName(name);
			
		String address = this.mStoreAddEdit.getText().toString();
		if(address==null || address.length()==0)
		{
			this.mStoreAddEdit.requestFocus();
			Toast toast = Toast.makeText(context, R.string.storeadd_none, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
			
		mStore.setAddress(address);
		
		double lng;
		double lat;
		// Location data is applied first; the parsed tip text below can then overwrite the
		// coordinates.
		if(mLocation != null)
		{
			mStore.setProvince(mLocation.mProviceName);
			mStore.setCity(mLocation.mLocalityName);
			mStore.setArea(mLocation.mDependentLocalityName);
			mStore.setJingdu(mLocation.mLongtitude);
			mStore.setWeidu(mLocation.mLatitude);
		}
			
		//use user 's input.
		String loc = this.mLocationTip.getText().toString();
		lng = -1;
		lat = -1;
		try {
			String[] locs = loc.split("\\,");
			lng = Double.valueOf(locs[0]);
			lat = Double.valueOf(locs[1]);
		} catch (Exception e) {
		}
		
		// Coordinates are written unless both are negative; "-70.5,40" is still written, while an
		// unparsable tip keeps the earlier values.
		if(!(lng<0 && lat<0))
		{
			mStore.setJingdu(lng);
			mStore.setWeidu(lat);
		}
		
		//classes
		String sportType = null;
		
		if(sportTypeButton.getTag() != null)
			sportType = (String)sportTypeButton.getTag();

		if(sportType==null || sportType.length()==0)
		{
			sportTypeButton.requestFocus();
			Toast toast = Toast.makeText(context, R.string.store_sport_type_none, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;			
		}
		mStore.setClasses(sportType); 
		
		//need to check must select a type.
		String type = "";
		if(ivStoreTypeInner.isSelected())
		{
			type ="1";
		}
		if(ivStoreTypeOuter.isSelected())
		{
			if(type.length() > 0)
			{
				type += "|2";
			}
			else
			{
				type = "2";
			}
		}
		
		if(type.length()==0)
		{
			Toast toast = Toast.makeText(context, R.string.store_store_type_none, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		mStore.setType(type);
		
		//choose a picture for resident.
		Drawable dw = showSelectPicture.getDrawable();
		// Uses the preview bitmap only when it is visible and backed by a BitmapDrawable. After an
		// OutOfMemoryError it calls the engine's onLowMemory and tries once more.
		if(dw != null && dw instanceof BitmapDrawable && showSelectPicture.getVisibility() == View.VISIBLE)
		{
			try {
				BitmapDrawable bd = (BitmapDrawable)(showSelectPicture.getDrawable());
				Bitmap upfile = bd.getBitmap();
				mStore.setMyIcon(upfile);
			} catch (OutOfMemoryError e) {
				Tools.debug("get pic. OutOfMemoryError");
				AppEngine.getInstance().onLowMemory();
				try {
					BitmapDrawable bd = (BitmapDrawable)(showSelectPicture.getDrawable());
					Bitmap upfile = bd.getBitmap();
					mStore.setMyIcon(upfile);
				} catch (Exception e2) {
				}
				
			} 
			catch (Exception e) {
			}
		}
		
		String phone = this.mMobilePhoneEdit.getText().toString();
		// Only non-blank phones longer than 20 characters are rejected; blank text passes and is
		// stored as typed.
		if(phone!=null && !phone.trim().equals("") && phone.length()>20)
		{
			Toast toast = Toast.makeText(context, R.string.store_store_phone_invalid, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		mStore.setPhone(phone);
		

		
		String qq = this.mQQNumEdit.getText().toString();
		// Non-blank text is rejected when checkQQNum returns zero or less.
		if(qq!=null && !qq.trim().equals("") && Util.checkQQNum(qq)<=0)
		{
			Toast toast = Toast.makeText(context, R.string.store_store_qq_invalid, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		// Long.valueOf throws on blank text, and the catch then keeps the store's previous value.
		try
		{
			mStore.setQq(Long.valueOf(qq));
		}
		catch(Exception ex){
			
		}
		
		String email = this.mEmailEdit.getText().toString();
		// The only email check is the presence of "@"; blank text passes.
		if(email!=null && !email.trim().equals("") && !email.contains("@"))
		{
			Toast toast = Toast.makeText(context, R.string.store_store_email_invalid, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		mStore.setEmail(email);
		
		// Parses the fee id tag; if that fails, the store keeps its previous fee.
		try{
			int fee = Integer.valueOf((String)mConsumerCredit.getTag());
			mStore.setFee(fee+"");
			
		}catch(Exception e){
			
		}
		
		String desc = etDescription.getText().toString();
		// Limit of 100 characters; at this point mStore already holds every other field.
		if(desc!=null && desc.length()>100)
		{
			Toast toast = Toast.makeText(context, R.string.store_store_desc_long, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		mStore.setTextstr(desc);
		
		AppEngine.getInstance().getSendMessageHandle().sendCreateOrEditStore(mStore);

		// An id above zero picks the editing message instead of the creating one.
		if(mStore.getId() > 0)
			showProgressDialog(R.string.store_edit_ing, false);
		else
			showProgressDialog(R.string.store_create_ing, false);
		
		// Arms the 60000 ms (60 s) timeout; the -1011 reply cancels it with removeCallbacks.
		postDelayed(timeOutTask, 60000L);
	}
	
	
	private final Runnable timeOutTask = new  Runnable()
	{
	        // Acts only while a progress dialog still exists, showing the timeout toast and
	        // closing the dialog.
	        public void run() {
	             	//Operate time out is comming.	
	        	if(mProgressDialog != null)
	        	{
	    			Toast.makeText(getContext(), R.string.store_create_timeout, Toast.LENGTH_LONG).show();
	    			removeProgressDialog();
	        	}
	        	
	        }    
	}; 
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			// Shows the server's result message; result 1 also records an operation for the
			// current user.
			case -1019:
				{
					ServerPageData data = (ServerPageData)msg.obj;
					if(data.getMessage() != null)
					{
						int result = data.getMessage().getResult();
						if(result == 1)
						{
							AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000345,AppEngine.getInstance().getUin());
						}
						String tip = data.getMessage().getResultmsg();
						Toast.makeText(this.getContext(), tip, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case -1016:
				this.removeProgressDialog();
				break;
			// Clears the timeout and dialog before checking the result, so a failed reply only
			// shows the server's message.
			case -1011:
				//Response of creating or editing a store
				{
					ServerPageData data = (ServerPageData)msg.obj;
					String storeId = "";
					if(data.getMessage() != null)
					{
						int result = data.getMessage().getResult();
						String tip = data.getMessage().getResultmsg();
						Log.i("create receide.result:","create receide.result:"+result+",msg:"+tip);
						Toast.makeText(this.getContext(), tip, Toast.LENGTH_LONG).show();
						removeCallbacks(timeOutTask);
						removeProgressDialog();
						// On success it opens the detail view before reading the new id. If the id
						// string cannot be parsed, the exception is swallowed after that switch.
						if(result == 0)
						{
							AppEngine.getInstance().getSendMessageHandle().sendRecordOperate(6000341,AppEngine.getInstance().getUin());
							Toast.makeText(this.getContext(), tip, Toast.LENGTH_LONG).show();
							AppEngine.getInstance().getMainFlipper().setCurrent(VIEW_STORE_DETAIL);
							if(data.getMsg() != null)
							{
								try {
									storeId = (String)data.getMsg();
									SettingDataManager.addCreateTime(getContext());
									AppEngine.getInstance().setStoreId(Long.parseLong(storeId));
									AppEngine.getInstance().getSendMessageHandle().requestStoredetail(Long.parseLong(storeId));
									// Posts to the microblog only when the ivWeibo icon was
									// toggled on in onClick.
									if(ivWeibo.isSelected())
									{
										//send weibo, do it.
										String blogText = getContext().getString(R.string.createstore_sendblog,"");
										AppEngine.getInstance().getSendMessageHandle().sendMessageToMicroBlog(Long.parseLong(storeId),(byte)0x02,blogText);
									}
								} catch (Exception e) {
								}
							}
							else
							{
								//maybe is an edit, need to pull it!
								AppEngine.getInstance().setStoreId(mStore.getId());
								// With no id in the reply, the store being edited is reloaded by
								// its own id.
								AppEngine.getInstance().getSendMessageHandle().requestStoredetail(mStore.getId());
							}

						}
					}

				}
				break;
			// Geocoding reply: keeps the location for doSubmit and re-enables the address field
			// that setLocationInfo disabled.
			case -1010:
				{
					LocationData location = (LocationData)msg.obj;
					mLocation = location;
					this.mStoreAddEdit.setText(location.mAddress);
					this.mStoreAddEdit.setEnabled(true);
				}
				break;
			case -101:
				this.removeProgressDialog();
				// The address hint shows the failure text only when arg1 is -1010, the same code
				// as the geocoding reply.
				if(msg.arg1 == -1010)
				{
					this.mStoreAddEdit.setHint(R.string.store_get_address_fault);
				}
				
				break;
			case -1000:
				// Loads the named picture from the cache only while this view is in the
				// foreground.
				if(this.mViewStatus == STATUS_FOREGROUND && this.showSelectPicture != null)
				{
					String picName = msg.getData().getString("Name");
					Bitmap bm = CacheUtils.getImage(picName);
					showSelectPicture.setImageBitmap(bm);
					this.showSelectPicture.setVisibility(View.VISIBLE);
				}
				break;
			default:
				Toast.makeText(getContext(), "\u52a8\u4f5c\u503c:" + msg.what, Toast.LENGTH_LONG);
				break;
		
		}
	}

	@Override
	public void onViewPause() {
	}

	@Override
	public void onViewResume() {
		
		// Highlights the create item in the toolbar. The create limit only triggers a warning
		// toast; it does not block doSubmit.
		AppEngine.getInstance().getToolBar().setSelectedItem(ToolBar.ITEM_CREATE);
		
		if(!SettingDataManager.loadIsCanCreateStore(getContext()))
		{
			Toast toast = Toast.makeText(getContext(), R.string.create_max_times, Toast.LENGTH_LONG);
			toast.show();
		}
		
		
	}

	@Override
	public boolean onKeyBackPressed() {
		
		return false;
	}
	
	/**
	 * Asks for geocoding of the point and disables the address field until the -1010 reply. The
	 * tip text it writes, for example "116.4,39.9", is the text doSubmit parses back into
	 * coordinates.
	 */
	public void setLocationInfo(double longtitude,double latitude){
		
		
		AppEngine.getInstance().getSendMessageHandle().requestGeoInfo(longtitude, latitude);
		this.mStoreAddEdit.setHint(R.string.store_get_address_ing);
		this.mStoreAddEdit.setEnabled(false);
		mLocationTip.setText(longtitude + "," + latitude);
		mLocationTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void onOrientationChanged(int orientationItem) {
		
	}
	
}
