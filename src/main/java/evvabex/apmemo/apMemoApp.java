/*
 * Runs the main memo screen. It loads memos from a data directory on external storage into a
 * MemoView, then connects the toolbar buttons, D-pad keys, options menu and dialogs to that view.
 * After each change it updates the date, page and alarm overlays, the arrow buttons and the
 * memo-type menu item. Memo data and options survive a configuration change through the retained
 * State object, which onCreate gets back; onPause saves the view and refreshes the widgets, and
 * onResume loads data only when the view is not ready. Reminders are one or more AlarmManager
 * broadcasts per memo, keyed by memo id and repeat index and cancelled by the same keys.
 * State.alarmTime holds the alarm time being edited, and the reminder list, the alarm-time dialog,
 * the date and time pickers and the quick hour and minute buttons all read and write it.
 */
package evvabex.apmemo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

// ---------------------------------------------------------------------------

public abstract class apMemoApp extends Activity implements View.OnCreateContextMenuListener
{
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	static class State
	{
		/**
		 * Alarm time being edited, in milliseconds since the epoch. Zero means no time has been
		 * picked, and CreateDialogAlarmTime then fills it from the memo's alarm or from the next
		 * whole minute.
		 */
		public long       alarmTime = 0;
		/**
		 * Memo data taken from the view in onRetainNonConfigurationInstance. InitData hands it to
		 * a view that is not ready instead of loading the file from disk.
		 */
		public MemoData   memoData = null;
		/**
		 * Options taken from the view before a configuration change. While set, they are applied
		 * again on every InitData, whether the view is ready or not.
		 */
		public MemoOptions memoOptions = null;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static final long VERSION = 16;
	
	/**
	 * HandleIntent adds a new memo for this action only on a fresh run, so a recreated activity
	 * given the same intent adds no second memo.
	 */
	public static final String ACTION_MEMO_ADD = "evvabex.apmemo.ACTION_ADD";
	/**
	 * The intent data's scheme-specific part carries the decimal id of the memo to open.
	 */
	public static final String ACTION_MEMO_OPEN = "evvabex.apmemo.ACTION_OPEN";
	public static final String ACTION_ALERT_CLEAR = "evvabex.apmemo.ACTION_ALERT_CLEAR";
	/**
	 * Handled like ACTION_MEMO_OPEN, except that OpenMemo gets showAlarm set to true.
	 */
	public static final String ACTION_ALERT_CLICK = "evvabex.apmemo.ACTION_ALERT_CLICK";

	/**
	 * Kept across configuration changes through onRetainNonConfigurationInstance; onCreate sets
	 * it, so it is never null after that.
	 */
	private State mState;
	/**
	 * Instance from the latest onCreate. Get() and the no-argument IsFullVersion read it, and it
	 * is null until the first onCreate has run.
	 */
	private static apMemoApp mThis = null;
	/**
	 * Static so that GetMemoView works without an instance. It is assigned only when onCreate
	 * finds a data directory, and most handlers here use it without a null check.
	 */
	private static MemoView mView = null;
	private static TextView mOverlayDate = null;
	private static TextView mOverlayPage = null;
	private static TextView mOverlayAlarm = null;
	/**
	 * Cached path returned by GetDataDir. It is set back to null when the directory cannot be
	 * created, so the next call tries again.
	 */
	private static String mDataDir = null;
	/**
	 * Created together with the thumbnails dialog. onThumbs asks it to redraw before the dialog is
	 * shown again.
	 */
	private ThumbsGridAdapter mThumbsGridAdapter = null;
	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
	/**
	 * Set by GetSysInfo: true when the display is wider than it is tall.
	 */
	private boolean mLandscape = false;
	
	/**
	 * Keeps a second no-storage alert from opening over the first. It is cleared when that alert
	 * finishes the activity.
	 */
	private static boolean mSDCardAlertShown = false;
	
	// Main buttons
	private ImageButton mBtnToolLeft;
	private ImageButton mBtnToolRight;
	private ImageButton mBtnToolPen;
	private ImageButton mBtnToolEraser;
	private ImageButton mBtnToolDelete;
	private ImageButton mBtnToolNew;
	private ImageButton mBtnToolClock;
	private ImageButton mBtnToolThumbs;
	
	// Options menu
	private Menu mMenu;
	/**
	 * Menu item ids counted up from Menu.FIRST. UpdateMemoTypeMenu finds the memo-type item by
	 * MENU_MEMO_TYPE.
	 */
	private static final int MENU_INSERT      = Menu.FIRST;
	private static final int MENU_DELETE      = Menu.FIRST + 1;
	private static final int MENU_CLEAR		  = Menu.FIRST + 2;
	private static final int MENU_EXPORT      = Menu.FIRST + 3;
	private static final int MENU_SETTINGS    = Menu.FIRST + 4;
	private static final int MENU_ABOUT       = Menu.FIRST + 5;
	private static final int MENU_MEMO_TYPE   = Menu.FIRST + 6;
	private static final int MENU_SHARE       = Menu.FIRST + 7;
	private static final int MENU_MORE        = Menu.FIRST + 8;
	
	// Dialogs
	private static final int DIALOG_ALARM_TIME_LIST = 1;
	private static final int DIALOG_ALARM_TIME      = 2;
	private static final int DIALOG_PEN_COLOR       = 3;
	private static final int DIALOG_THUMBS          = 4;
	private static final int DIALOG_EXPORT          = 5;
	private static final int DIALOG_CLEAR           = 6;
	private static final int DIALOG_TEXT_COLOR      = 7;
	/**
	 * Picker dialog ids. Both pickers start from State.alarmTime and write their result back into
	 * it.
	 */
	private static final int DIALOG_PICK_TIME       = 11;
	private static final int DIALOG_PICK_DATE       = 12;
	
	// Stores files
	private static final String MEMO_FILE_NAME = "apMemoData.xml";
	
	// Hour shown on the first hour button of the alarm time dialog
	private static final int START_HOUR_BUTTON = 6;
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	// Resources for buttons

	private static final int TOOL_PENS[] =
	{
		R.drawable.tool_pen00,
		R.drawable.tool_pen01,
		R.drawable.tool_pen02,
		R.drawable.tool_pen03,
		R.drawable.tool_pen04,
		R.drawable.tool_pen05,
		R.drawable.tool_pen06,
		R.drawable.tool_pen07,
		R.drawable.tool_pen08,
		R.drawable.tool_pen09,
		R.drawable.tool_pen10,
		R.drawable.tool_pen11,
		R.drawable.tool_pen12,
		R.drawable.tool_pen13,
		R.drawable.tool_pen14,
		R.drawable.tool_pen15,
	};
	
	/**
	 * Hour quick buttons in order. Index h stands for hour h + START_HOUR_BUTTON, so the 18
	 * buttons cover hours 6 to 23.
	 */
	private static final int ALARM_TIME_HOUR_BUTTONS[] =
	{
		R.id.alarm_hour_06,
		R.id.alarm_hour_07,
		R.id.alarm_hour_08,
		R.id.alarm_hour_09,
		R.id.alarm_hour_10,
		R.id.alarm_hour_11,
		R.id.alarm_hour_12,
		R.id.alarm_hour_13,
		R.id.alarm_hour_14,
		R.id.alarm_hour_15,
		R.id.alarm_hour_16,
		R.id.alarm_hour_17,
		R.id.alarm_hour_18,
		R.id.alarm_hour_19,
		R.id.alarm_hour_20,
		R.id.alarm_hour_21,
		R.id.alarm_hour_22,
		R.id.alarm_hour_23,
	};
	
	/**
	 * Minute quick buttons in order. Index m stands for minute m * 5, so the 12 buttons cover 0 to
	 * 55.
	 */
	private static final int ALARM_TIME_MINUTE_BUTTONS[] =
	{
		R.id.alarm_minute_00,
		R.id.alarm_minute_05,
		R.id.alarm_minute_10,
		R.id.alarm_minute_15,
		R.id.alarm_minute_20,
		R.id.alarm_minute_25,
		R.id.alarm_minute_30,
		R.id.alarm_minute_35,
		R.id.alarm_minute_40,
		R.id.alarm_minute_45,
		R.id.alarm_minute_50,
		R.id.alarm_minute_55,
	};
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LOG("apMemoApp.onCreate");
		
        super.onCreate(savedInstanceState);
		mThis = this;
		
		// A non-null value means the activity is being recreated after a configuration change.
		// mNewRun is then set to false, so HandleIntent does not add another memo for an
		// ACTION_MEMO_ADD intent that was already handled.
		mState = (State)getLastNonConfigurationInstance();
		if(mState == null)
		{
			mState = new State();
		}
		else
		{
			mNewRun = false;
		}
		
		// Display metrics must be read before the thumbnails dialog, which sizes itself from them.
		GetSysInfo();
		
		// A null data directory skips the layout and all loading. mThis is already set at this
		// point, so GetDataDir has shown the alert that finishes the activity.
		if(GetDataDir(this) != null)
		{
			// With readAgain false, the defaults from the preferences XML are written only once.
			// After that, ScheduleAlarm's reads of the repeat settings find stored values.
			PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
			
			setContentView(R.layout.main);
			InitButtons();
			mView = (MemoView)findViewById(R.id.MemoView);
			mOverlayDate = (TextView)findViewById(R.id.OverlayDate);
			mOverlayPage = (TextView)findViewById(R.id.OverlayPage);
			mOverlayAlarm = (TextView)findViewById(R.id.OverlayAlarm);
			// InitData runs again in onResume; by then the view is ready and loading is skipped.
			InitData();
			
			// The intent is handled after the data is loaded, so OpenMemo and AddNewMemo work on
			// the loaded memos.
			HandleIntent(getIntent());
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	protected void onPause()
	{
		LOG("apMemoApp.onPause");

		if(mView != null)
        {
			// mView can be null when onCreate found no data directory. The memos are saved before
			// the widget update runs.
			mView.Save();
        }
		
		// Make sure the widget is updated
		apMemoWidget.UpdateAll(this);
		
		AlarmWakeLock.FinalRelease();
		
		super.onPause();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	protected void onResume()
	{
		LOG("apMemoApp.onResume");
		
		InitData();
		
		super.onResume();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	protected void InitData()
	{
		LOG("apMemoApp.InitData");
		
		// Don't load data if something's wrong with the SD Card
		String dataDir = GetDataDir(this);
		if(dataDir != null)
		{
			// Retained options are applied on every call, including when the data is already
			// loaded.
			if(mState.memoOptions != null)
			{
				mView.SetMemoOptions(mState.memoOptions);
			}
			// Loading only when the view is not ready keeps a resume from replacing the view's
			// in-memory memos with the file's contents.
			if(mView.IsReady() == false)
			{
				LOG("Loading data");
				// Data retained from a configuration change is used in place of the file.
				if(mState.memoData != null)
				{
					mView.SetMemoData(mState.memoData);
				}
				else
				{
					mView.Load();
				}
				
				// The overlays are refreshed only after new data is set; an already loaded view
				// keeps the overlays it has.
				UpdateMemoOverlays();
			}
			else
			{
				LOG("Data is already loaded");
			}
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		LOG("apMemoApp.onRetainNonConfigurationInstance");
		
		// With no view, the State goes back unchanged, so a recreated activity behaves as after
		// its last successful retain.
		if(mView != null)
		{
			mState.memoOptions = mView.GetMemoOptions();
			mState.memoData = mView.GetMemoData();
		}
		return mState;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	protected void onNewIntent(Intent intent)
	{
		LOG("apMemoApp.onNewIntent");
		
		HandleIntent(intent);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private boolean mNewRun = true;
	
	private void HandleIntent(Intent intent)
	{
		String action = intent.getAction();
		LOG("apMemoApp.HandleIntent(action:" + action + ")");
		
		if(ACTION_ALERT_CLICK.equals(action) ||
		   ACTION_MEMO_OPEN.equals(action))
		{
			Uri data = intent.getData();
			if(data != null)
			{
				LOG("- data = '" + data.toString() + "'");
				boolean showAlarm = ACTION_ALERT_CLICK.equals(action);
				// parseLong throws NumberFormatException when the scheme-specific part is not a
				// decimal number. Data whose scheme-specific part is 42 opens memo id 42.
				long id = Long.parseLong(data.getSchemeSpecificPart());
				mView.OpenMemo(id, showAlarm);
				// Refreshes the menu and overlays for the memo now shown.
				UpdateMemoUI();
			}
		}
		else if(mNewRun &&
				ACTION_MEMO_ADD.equals(action))
		{
			mView.AddNewMemo();
			UpdateMemoUI();
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void InitButtons()
	{
		// Every button except delete is used without a null check, so the layout must contain
		// them. Delete may be left out.
		mBtnToolLeft = (ImageButton)findViewById(R.id.tool_left);
		mBtnToolRight = (ImageButton)findViewById(R.id.tool_right);
		mBtnToolPen = (ImageButton)findViewById(R.id.tool_pen);
		mBtnToolEraser = (ImageButton)findViewById(R.id.tool_eraser);
		mBtnToolNew = (ImageButton)findViewById(R.id.tool_new);
		mBtnToolDelete = (ImageButton)findViewById(R.id.tool_delete);
		mBtnToolClock = (ImageButton)findViewById(R.id.tool_clock);
		mBtnToolThumbs = (ImageButton)findViewById(R.id.tool_thumbs);
		
		// Left button
		mBtnToolLeft.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onGoLeft();			
			}
		});

		// Right button
		mBtnToolRight.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onGoRight();			
			}
		});

		// Select pen button
		mBtnToolPen.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSetPen();
			}
		});

		// Select eraser button
		mBtnToolEraser.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onToggleEraser();
			}
		});
		
		// New button
		mBtnToolNew.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onNewMemo();
			}
		});

		// Delete button
		if(mBtnToolDelete != null)
		{
			// Only the delete button is optional. When present, it opens the same confirmation as
			// the menu item.
			mBtnToolDelete.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					onDelete();
				}
			});
		}
		
		// Set alarm button
		mBtnToolClock.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onSetAlarmTime();
			}
		});
		
		// Thumbs button
		mBtnToolThumbs.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onThumbs();
			}
		});
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Kept so that UpdateMemoTypeMenu can change the memo-type item after the menu has been
		// built.
		mMenu = menu;
		
		menu.add(0, MENU_INSERT, 0, R.string.menu_insert)
			.setShortcut('1', 'i')
			.setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_DELETE, 0, R.string.menu_delete)
			.setShortcut('2', 'd')
			.setIcon(android.R.drawable.ic_menu_delete);
		// The clear, memo-type, share and export items appear only in the full version; the lite
		// version gets MENU_MORE.
		if(IsFullVersion())
		{
			menu.add(0, MENU_CLEAR, 0, R.string.menu_clear)
				.setShortcut('3', 'c')
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
		if(IsFullVersion())
		{
			// Records the type the item is built for, so UpdateMemoTypeMenu skips updates that
			// change nothing.
			mMemoType = mView.GetCurrentMemoType();
			int memoTypeString;
			int memoTypeIcon;
			// The item offers the other type. A graphic memo shows the text title and icon, and
			// every other type shows the graphic ones.
			if(mMemoType == Memo.MEMO_TYPE_GRAPHIC)
			{
				memoTypeString = R.string.menu_memo_text;
				memoTypeIcon = R.drawable.menu_memo_text;
			}
			else
			{
				memoTypeString = R.string.menu_memo_graphic;
				memoTypeIcon = R.drawable.menu_memo_graphic;
			}
			menu.add(0, MENU_MEMO_TYPE, 0, memoTypeString)
				.setShortcut('4', 't')
				.setIcon(memoTypeIcon);
		}
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings)
			.setShortcut('5', 's')
			.setIcon(android.R.drawable.ic_menu_manage);
		if(IsFullVersion())
		{
			menu.add(0, MENU_SHARE, 0, R.string.menu_share)
				.setShortcut('6', 'h')
				.setIcon(android.R.drawable.ic_menu_share);
			menu.add(0, MENU_EXPORT, 0, R.string.menu_export)
				.setShortcut('7', 'e')
				.setIcon(android.R.drawable.ic_menu_save);
		}
		menu.add(0, MENU_ABOUT, 0, R.string.menu_about)
			.setShortcut('8', 'a')
			.setIcon(android.R.drawable.ic_menu_info_details);
		if(!IsFullVersion())
		{
			// Reuses the share shortcut keys. This does not clash, because this item exists only
			// when share does not.
			menu.add(0, MENU_MORE, 0, R.string.menu_more)
				.setShortcut('6', 'h')
				.setIcon(android.R.drawable.ic_menu_more);
		}
		
		return true;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		return true;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Store the current memo whenever a menu item is selected.
		mView.Save();
		
        // The item handlers here show dialogs or start activities. The memo has already been saved
        // above, so a share or export uses the stored file.
        boolean ret = false;
        switch(item.getItemId())
        {
            case MENU_INSERT:
            {
                onInsert();
                ret = true;
                break;
            }
            case MENU_DELETE:
            {
                onDelete();
                ret = true;
                break;
            }
            case MENU_CLEAR:
            {
            	onClear();
            	ret = true;
            	break;
            }
            case MENU_EXPORT:
            {
            	onExport();
            	ret = true;
            	break;
            }
            case MENU_ABOUT:
            {
            	ShowAboutDialog(this);
            	ret = true;
            	break;
            }
            case MENU_SETTINGS:
            {
            	onSettings();
            	ret = true;
            	break;
            }
            case MENU_MEMO_TYPE:
            {
            	onMemoType();
            	ret = true;
            	break;
            }
            case MENU_SHARE:
            {
            	onShare();
            	ret = true;
            	break;
            }
            case MENU_MORE:
            {
            	onMenuMore();
            	ret = true;
            	break;
            }
        }
        // Ids not handled above go to the superclass, which decides the return value.
        if(!ret)
        {
            ret = super.onOptionsItemSelected(item);            
        }
        
        return ret;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// An exception while building a dialog is logged, and null is returned for that id.
		try
		{
			switch(id)
			{
				// Both ids use the same pen grid. The id decides whether only colors are offered.
				case DIALOG_PEN_COLOR:
				case DIALOG_TEXT_COLOR:
				return CreateDialogPenColor(id);
				
				case DIALOG_THUMBS:
				return CreateDialogThumbs();
				
				case DIALOG_EXPORT:
				return CreateDialogExport();
				
				case DIALOG_CLEAR:
				return CreateDialogClear();
				
				case DIALOG_ALARM_TIME_LIST:
				return CreateDialogAlarmTimeList();
					
				case DIALOG_ALARM_TIME:
				return CreateDialogAlarmTime();
					
				case DIALOG_PICK_DATE:
				{
					// This runs only when the dialog is first created. onPrepareDialog resets the
					// picker to State.alarmTime on every later showing.
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(mState.alarmTime);
					return new DatePickerDialog(this,
												mDateSetListener,
												cal.get(Calendar.YEAR),
												cal.get(Calendar.MONTH),
												cal.get(Calendar.DAY_OF_MONTH));
				}
				
				case DIALOG_PICK_TIME:
				{
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(mState.alarmTime);
					boolean is24Hour = DateFormat.is24HourFormat(this);
					return new TimePickerDialog(this,
												mTimeSetListener,
												cal.get(Calendar.HOUR_OF_DAY),
												cal.get(Calendar.MINUTE),
												is24Hour);
				}
			}
		}
		catch(Exception ex)
		{
			LOG("onCreateDialog exception: " + ex.toString());
			ex.printStackTrace();
		}
		return null;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog)
	{
		switch(id)
		{
			// Runs on every showing, so both buttons show State.alarmTime. SetReminderFromList has
			// just loaded it from the memo.
			case DIALOG_ALARM_TIME:
			{
				AlarmDialogUpdateDate();
				AlarmDialogUpdateTime();
			}
			break;
			
			case DIALOG_PICK_DATE:
			{
				// Created dialogs are reused, so the picker would otherwise keep the date it
				// showed last time.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mState.alarmTime);
				((DatePickerDialog)dialog).updateDate(cal.get(Calendar.YEAR),
						 							  cal.get(Calendar.MONTH),
						 							  cal.get(Calendar.DAY_OF_MONTH));
			}
			break;
				
			case DIALOG_PICK_TIME:
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mState.alarmTime);
				((TimePickerDialog)dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY),
													  cal.get(Calendar.MINUTE));
			}
			break;

			case DIALOG_THUMBS:
			{
				// The thumbnails need loaded data; without it the dialog is closed at once. showDialog
				// shows it after this returns, so the dismiss is posted to run after that.
				if(mView.IsReady() == false)
				{
					LOG("~ ~ ~ onPrepareDialog: View is not initialized!");
					mView.post(new Runnable()
					{
						public void run()
						{
							dialog.dismiss();
						}
					});
				}
			}
			break;
			
			default:
			{
				// Do nothing
			}
			break;
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// D-pad keys handled here return true, which consumes the event. Every other key goes to
		// the superclass.
		boolean ret = true;
		
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP:
			{
				onGoLeft();
			}
			break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			{
				onGoRight();
			}
			break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				onThumbs();
			}
			break;
			
			default:
			{
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		}
		
		return ret;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onGoLeft()
	{
		// The UI is refreshed only when PrevMemo reports true.
		if(mView.PrevMemo())
		{
			UpdateMemoUI();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onGoRight()
	{
		// The UI is refreshed only when NextMemo reports true.
		if(mView.NextMemo())
		{
			UpdateMemoUI();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onNewMemo()
	{
		mView.AddNewMemo();
		UpdateMemoUI();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onInsert()
	{
		mView.InsertNewMemo();
		UpdateMemoUI();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onDelete()
	{
		mView.CloseSoftKeyboard();
		// Built anew on each call rather than through showDialog, so nothing of it is kept between
		// showings.
		AlertDialog deleteAlert = new AlertDialog.Builder(this).create();
		deleteAlert.setTitle(R.string.dialog_delete_title);
		deleteAlert.setMessage(getString(R.string.dialog_delete_text));
		// BUTTON1 is the confirming button. It deletes the current memo and refreshes the menu,
		// overlays and arrows.
		deleteAlert.setButton(DialogInterface.BUTTON1, getString(R.string.dialog_yes),
		  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mView.DeleteMemo();
				UpdateMemoUI();
			}
		});
		// The second button only closes the alert.
		deleteAlert.setButton(DialogInterface.BUTTON2, getString(R.string.dialog_no),
		  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		deleteAlert.show();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void onClear()
	{
		mView.CloseSoftKeyboard();
		showDialog(DIALOG_CLEAR);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	// UI Handlers

	private void onSetPen()
	{
		mView.CloseSoftKeyboard();
		
		// Graphics memos get the full pen set, other memos
		// only pick a color
		if(mView.GetCurrentMemoType() == Memo.MEMO_TYPE_GRAPHIC)
		{
			showDialog(DIALOG_PEN_COLOR);
		}
		else
		{
			showDialog(DIALOG_TEXT_COLOR);
		}
	    // Runs right after showDialog returns, before any color is picked, so opening the pen
	    // dialog turns the eraser off even if it is cancelled.
	    EnableEraser(false);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onSetAlarmTime()
	{
		mView.CloseSoftKeyboard();
		showDialog(DIALOG_ALARM_TIME_LIST);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onThumbs()
	{
		// Save the current memo so that its thumbnail is up to date
		mView.Save();
		
		mView.CloseSoftKeyboard();
		// Null before the thumbnails dialog has been created once. The new adapter then starts
		// from current data.
		if(mThumbsGridAdapter != null)
		{
			// Redraw the thumbnails
			mThumbsGridAdapter.notifyDataSetChanged();
		}
		// onPrepareDialog closes the dialog again when the view has no data loaded.
		showDialog(DIALOG_THUMBS);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onToggleEraser()
	{
		// The eraser applies only to graphics memos; for other types the click does nothing.
		if(mView.GetCurrentMemoType() == Memo.MEMO_TYPE_GRAPHIC)
		{
			mView.ToggleEraser();
			// The button's pressed look follows the view's eraser state after the toggle.
			UpdateEraserButton();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onShare()
	{
		// With no current memo, nothing is shared.
		Memo memo = mView.GetCurrentMemo();
		if(memo != null)
		{
			// The memo's own file in the data directory. Only graphic memos read it, as the source
			// of the copy.
			File memoFile = new File(GetDataDir(), memo.GetFileName());
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// The memo supplies the MIME type the receiving apps filter on.
			intent.setType(memo.GetMimeType());
	
			// Graphics memos are shared as an image copy under a fixed name, which each share
			// overwrites. Other types are shared as plain text.
			if(memo.GetType() == Memo.MEMO_TYPE_GRAPHIC)
			{
				File sharedMemoFile = new File(GetDataDir(), "apMemoShared.png");
				// A failed copy is not shared, so no earlier share's image goes out in its place.
				if(CopyFile(memoFile.getPath(), sharedMemoFile.getPath()) == false)
				{
					Toast.makeText(this, R.string.dialog_share_error, Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = Uri.fromFile(sharedMemoFile);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			else
			{
				// Text memos send their text directly, with no file.
				intent.putExtra(Intent.EXTRA_TEXT, memo.GetText());
			}

			try
			{
				// A chooser lists the apps that take ACTION_SEND for this type. When none can be
				// started, a toast reports it.
				startActivity(Intent.createChooser(intent, getText(R.string.dialog_share)));
			}
			catch(ActivityNotFoundException ex)
			{
				Toast.makeText(this, R.string.dialog_share_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onExport()
	{
		showDialog(DIALOG_EXPORT);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void onSettings()
	{
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static void ShowAboutDialog(final Context context)
	{
		AlertDialog aboutAlert = new AlertDialog.Builder(context).create();
		aboutAlert.setTitle(R.string.app_name);
		// The icon depends on the version integer resource, read through the given context.
		aboutAlert.setIcon(IsFullVersion(context) ? R.drawable.icon : R.drawable.icon_lite);
		
		// Get the app version from the package info
		String ver = "1";
		try
		{
			PackageManager pm = context.getPackageManager();
			// The package name is "evvabex." plus the module name. If the lookup fails, the version
			// shows as "1".
			PackageInfo pi = pm.getPackageInfo("evvabex." + GetModuleName(context), 0);
			// The package's versionName is shown; when the lookup throws, "1" stays.
			ver = pi.versionName;
		}
		catch(Exception ex)
		{
		}
		
		// The about text is a format string with one argument, the version name.
		String text = String.format(context.getString(R.string.dialog_about_text), ver);
		aboutAlert.setMessage(text);

		String btnWebSite = context.getString(R.string.dialog_website_button);
		// BUTTON1 opens the web page; the dialog has no other button.
		aboutAlert.setButton(DialogInterface.BUTTON1, btnWebSite,
		  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				VisitWebSite(context);
			}
		});
		aboutAlert.show();
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void onMemoType()
	{
		// The view switches the current memo's type and returns the new type, which the menu item
		// then follows.
		int newType = mView.ToggleMemoType();
		UpdateMemoTypeMenu(newType);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void onMenuMore()
	{
		if(!IsFullVersion())
		{
			// Explicit intent to an info activity in the separate lite package. When it cannot be
			// started, the failure is only logged.
			Intent intent = new Intent()
				.setAction(Intent.ACTION_MAIN)
				.setClassName("evvabex.apmemolite", "evvabex.apmemolite.apMemoInfo");
			try
			{
				startActivity(intent);
			}
			catch(Exception ex)
			{
				LOG("onMenuMore: Cannot start the info activity");
			}
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void UpdateMemoUI()
	{
		// Both updates need loaded data, so before loading this does nothing.
		if(mView != null &&
		   mView.IsReady())
		{
			int memoType = mView.GetCurrentMemoType();
			UpdateMemoTypeMenu(memoType);
			UpdateMemoOverlays();
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private int mMemoType = -1;
	
	private void UpdateMemoTypeMenu(int memoType)
	{
		// Skips the update when the type is unchanged or the menu does not exist yet. mMemoType
		// changes only after the item is found, so a later call tries again.
		if(memoType != mMemoType &&
		   mMenu != null)
		{
			MenuItem item = mMenu.findItem(MENU_MEMO_TYPE);
			if(item != null)
			{
				// Types other than text and graphic leave the item's title and icon as they were,
				// but the type is still recorded.
				switch(memoType)
				{
					case Memo.MEMO_TYPE_TEXT:
					{
						item.setTitle(R.string.menu_memo_graphic);
						item.setIcon(R.drawable.menu_memo_graphic);
					}
					break;
					
					case Memo.MEMO_TYPE_GRAPHIC:
					{
						item.setTitle(R.string.menu_memo_text);
						item.setIcon(R.drawable.menu_memo_text);
					}
					break;
				}
				mMemoType = memoType;
			}
		}
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void UpdateMemoOverlays()
	{
		// All overlays and the current memo are needed; any missing view skips the whole refresh.
		if(mView != null &&
		   mView.IsReady() &&
		   mOverlayDate != null &&
		   mOverlayPage != null &&
		   mOverlayAlarm != null)
		{
			// Pick a text overlay color that fits the memo background
			int color = MemoView.GetTextColorForBackground(mView.GetCurrentMemo().GetBackground());
			
			// Overlay 1 - create date
			Date dateTime = new Date(mView.GetCurrentMemo().GetCreateTime());
			String dateTimeStr = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
																java.text.DateFormat.SHORT).format(dateTime);
			// The create time uses the short date and time style of the default locale.
			mOverlayDate.setText(dateTimeStr);
			mOverlayDate.setTextColor(color);
			
			// Overlay 2 - memo count
			mOverlayPage.setText((mView.GetMemoData().GetCurrent() + 1) + "/" + mView.GetMemoData().GetTotal());
			// The page text is the zero-based current index plus one over the total, so current 0
			// of 3 memos reads 1/3.
			mOverlayPage.setTextColor(color);

			// Overlay 3 - alarm time
			String alarmTimeStr = "";
			long alarmTimeNum = mView.GetCurrentMemo().GetAlarmTime();
			// Zero means the memo has no alarm, and the overlay is set to an empty string.
			if(alarmTimeNum != 0)
			{
				Date alarmTime = new Date(alarmTimeNum);
				// The alarm time is shown in square brackets, in the same short style as the
				// create date.
				alarmTimeStr = "[" + java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT, java.text.DateFormat.SHORT).format(alarmTime) + "]";
			}
			mOverlayAlarm.setText(alarmTimeStr);
			mOverlayAlarm.setTextColor(color);
			
			// Update the left and right arrows
			
			if(mBtnToolLeft != null)
			{
				// The arrows hide at the ends. With current 0 of 3, left hides and right shows,
				// because 0 + 1 < 3. At current 2, 3 < 3 fails and right hides.
				boolean enabled = (mView.GetMemoData().GetCurrent() > 0);
				mBtnToolLeft.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
			}
			if(mBtnToolRight != null)
			{
				boolean enabled = (mView.GetMemoData().GetCurrent() + 1 < mView.GetMemoData().GetTotal());
				mBtnToolRight.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public void UpdateClockButton(boolean selected)
	{
		if(selected)
		{
			// The selected state is the clock's look for a memo with an alarm. An empty state
			// array returns it to normal.
			mBtnToolClock.setImageState(new int[] { android.R.attr.state_selected }, true);
		}
		else
		{
			mBtnToolClock.setImageState(new int[] { }, true);
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public void SetPenButtonColor(int colorIndex)
	{
		// The index is a grid position from the pen dialog. Values outside the 16 pen drawables
		// leave the icon as it is.
		if(colorIndex >= 0 &&
		   colorIndex < TOOL_PENS.length)
		{
			mBtnToolPen.setImageResource(TOOL_PENS[colorIndex]);
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void UpdateEraserButton()
	{
		if(mView.IsEraserEnabled())
		{
			// The pressed state shows the eraser as active. The empty array clears it.
			mBtnToolEraser.setImageState(new int[] { android.R.attr.state_pressed }, true);
		}
		else
		{
			mBtnToolEraser.setImageState(new int[] { }, true);
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public void EnableEraser(boolean enable)
	{
	    mView.EnableEraser(enable);
	    UpdateEraserButton();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private Dialog CreateDialogThumbs()
	{
		// This only logs. The dialog is still built, and onPrepareDialog dismisses it while the
		// view has no data.
		if(mView.IsReady() == false)
		{
			LOG("~ ~ ~ CreateDialogThumbs: View is not initialized!");
		}
		
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.memo_thumbs);
		
        GridView gridView = (GridView)dialog.findViewById(R.id.gridview);
        // The adapter shares the view's memo data and gets the screen size, so the thumbnails
        // follow the current memos.
        mThumbsGridAdapter = new ThumbsGridAdapter(this, mView.GetMemoData(),
        										   GetDisplayMetrics().widthPixels,
        										   GetDisplayMetrics().heightPixels);

        // On a screen over 960 pixels in either direction, the layout gets at least three quarters
        // of the width. A 1280-pixel-wide screen gives (1280 / 4) * 3 = 960.
        if(GetDisplayMetrics().widthPixels > 960 ||
           GetDisplayMetrics().heightPixels > 960)
        {
        	LinearLayout layout = (LinearLayout)dialog.findViewById(R.id.layout);
        	if(layout != null)
        	{
        		int w = (GetDisplayMetrics().widthPixels / 4) * 3;
        		LOG("--- Setting grid layout min width to " + w);
        		layout.setMinimumWidth(w);
        	}
        }

        gridView.setAdapter(mThumbsGridAdapter);
        if(mView.IsReady())
        {
        	// Scrolls to the memo now shown, using its zero-based index.
        	gridView.setSelection(mView.GetMemoData().GetCurrent());
        }
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // The grid position is the memo's index in the data. The dialog closes even when the
            // view is not ready.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if(mView.IsReady())
                {
                    mView.GotoMemo(position);
                	UpdateMemoUI();
                }
                dialog.dismiss();
            }
        });
        return dialog;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private Dialog CreateDialogExport()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.dialog_export_title);
		
		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.dialog_filename, null);
		final EditText editFileName = (EditText)textEntryView.findViewById(R.id.filename_edit);
		builder.setView(textEntryView);
		
		builder.setPositiveButton(R.string.dialog_ok,
								  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Editable path = editFileName.getText();
				// The text field's content is used as the target path exactly as typed, and the
				// current memo's file is copied there.
				ExportMemo(path.toString());
			}
		});
		
		builder.setNegativeButton(R.string.dialog_cancel,
								  new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// Do nothing
			}
		});
 
		AlertDialog dialog = builder.create();

		// The default path is filled only when the dialog is first built. Later showings keep
		// whatever the field then holds, including its extension.
		if(editFileName != null)
		{
			// Graphic memos take Memo.FILE_EXT and all other types Memo.FILE_TXT_EXT, matching the
			// format of the file that is copied.
			String ext = (mView.GetCurrentMemoType() == Memo.MEMO_TYPE_GRAPHIC) ? Memo.FILE_EXT : Memo.FILE_TXT_EXT;
			String path = Environment.getExternalStorageDirectory().getPath() +
				   		  "/" + GetExportFileName() + ext;
			editFileName.setText(path, TextView.BufferType.EDITABLE);
		}
		
		return dialog;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private Dialog CreateDialogPenColor(final int dlgID)
	{
		LOG("- - - CreateDialogPenColor(" + dlgID + ")");

		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pen_select);
		
        GridView gridView = (GridView)dialog.findViewById(R.id.gridview);
        PenColorGridAdapter gridAdapter = new PenColorGridAdapter(this);
        if(dlgID == DIALOG_TEXT_COLOR)
        {
        	// Text memos get only the colors, without the other pen styles.
        	gridAdapter.SetColorsOnly(true);
        }
        gridView.setAdapter(gridAdapter);

        // Select the pen color
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
            	// The grid position serves as both the view's pen style index and the pen button's
            	// drawable index.
            	mView.SetPenStyle(position);
            	SetPenButtonColor(position);
            	dialog.dismiss();
            }
        });
        
        return dialog;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private Dialog CreateDialogClear()
	{
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.dialog_clear_title);
		dialog.setContentView(R.layout.pen_select);
		
        GridView gridView = (GridView)dialog.findViewById(R.id.gridview);
        PenColorGridAdapter gridAdapter = new PenColorGridAdapter(this);
        // Only colors are offered, and the position picked is the color the memo is cleared with.
        gridAdapter.SetColorsOnly(true);
        gridView.setAdapter(gridAdapter);

        // Select the background color to clear with
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                mView.ClearWithColor(position);
                // Clearing turns the eraser off. The overlays are refreshed because their color
                // depends on the new background.
                EnableEraser(false);
                UpdateMemoOverlays();
            	dialog.dismiss();
            }
        });
        
        return dialog;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private static void FinishWithNoSDCardAlert(final Context c)
	{
		// Only one alert at a time. Both closing paths clear the flag again after finishing the
		// activity.
		if(mSDCardAlertShown == false)
		{
			LOG("FinishWithNoSDCardAlert");
			mSDCardAlertShown = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setCancelable(true);
			// Cancelling with the back key finishes the activity the same way as the OK button.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					dialog.dismiss();
					LOG("Finish on cancel");
					// Finishes the instance from the latest onCreate, which may not be the context
					// the alert was built with.
					apMemoApp.Get().finish();
					mSDCardAlertShown = false;
				}
			});
			AlertDialog alert = builder.create();
			alert.setTitle(R.string.app_name);
			alert.setMessage(c.getString(R.string.dialog_no_sdcard));
			alert.setButton(DialogInterface.BUTTON1, c.getString(R.string.dialog_ok),
			  new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					LOG("Finish");
					apMemoApp.Get().finish();
					mSDCardAlertShown = false;
				}
			});
			alert.show();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private Dialog CreateDialogAlarmTimeList()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_alarm_title);
		// The item index goes unchanged to SetReminderFromList, so the order of the array resource
		// must match its minutes table.
		builder.setItems(R.array.alarm_time_list_items,
						 new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				SetReminderFromList(item);
			}
		});
		return builder.create();
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void SetReminderFromList(int selection)
	{
		// List indices 0 to 6 are these offsets from now, index 7 opens the date and time dialog,
		// and any higher index clears the alarm. Index 2 at 10:00 sets 10:15.
		int[] minutes = { 5, 10, 15, 20, 30, 60, 120 };

		// Clear alarm
		if(selection > minutes.length)
		{
			// Clears the current memo's alarm, the clock look and the edited time together.
			mView.ClearAlarm();
			UpdateClockButton(false);
			// Reset to zero so that the next CreateDialogAlarmTime starts again from the memo.
			mState.alarmTime = 0;
			UpdateMemoOverlays();
		}
		else
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());

			// Set alarm n minutes from now
			if(selection < minutes.length)
			{
				calendar.add(Calendar.MINUTE, minutes[selection]);
				SetAlarm(calendar.getTimeInMillis());
			}
			// Other -> Date and time
			else
			{
				// State.alarmTime is loaded before showDialog, so onPrepareDialog shows the memo's
				// time or the next minute.
				GetAlarmTimeFromMemo();
				showDialog(DIALOG_ALARM_TIME);
			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void GetAlarmTimeFromMemo()
	{
		long alarm = mView.GetCurrentMemo().GetAlarmTime();
		// A memo with no alarm starts at one minute from now with the second field set to 0, so
		// 10:15:42 becomes 10:16:00.
		if(alarm != 0)
		{
			mState.alarmTime = alarm;
		}
		else
		{
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			c.add(Calendar.MINUTE, 1);
			c.set(Calendar.SECOND, 0);
			mState.alarmTime = c.getTimeInMillis();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private Dialog mAlarmTimeDialog;
	/**
	 * Maps a quick button's view id to its 24-hour value. The maps are rebuilt with the alarm
	 * dialog and are null before it exists.
	 */
	private HashMap<Integer, Integer> mHourButtonsMap;
	private HashMap<Integer, Integer> mMinuteButtonsMap;

	/**
	 * Changes only the date and keeps the time of day already in State.alarmTime.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mState.alarmTime);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mState.alarmTime = cal.getTimeInMillis();
			// Refreshes the date button of the alarm dialog, which opened this picker.
			AlarmDialogUpdateDate();
		}
	};

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		// Changes hour and minute and keeps the date. Seconds stay as they were.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mState.alarmTime);
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			mState.alarmTime = cal.getTimeInMillis();
			AlarmDialogUpdateTime();
		}
	};
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	// Sets the hour or the minute of the alarm time from the quick buttons
	private final View.OnClickListener mAlarmTimeButtonClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int id = v.getId();
			int hour = -1;
			int minute = -1;
			// A view id sits in at most one map, so the hour lookup is tried first and the minute
			// lookup only when it fails.
			Integer value = mHourButtonsMap.get(id);
			if(value != null)
			{
				hour = value;
			}
			else
			{
				value = mMinuteButtonsMap.get(id);
				if(value != null)
				{
					minute = value;
				}
			}
			
			// Clicks from views in neither map leave the time unchanged.
			if(hour >= 0 || minute >= 0)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mState.alarmTime);
				// An hour button keeps the minutes and a minute button keeps the hour. The hour 9
				// button on 14:35 gives 9:35.
				if(hour >= 0)
				{
					cal.set(Calendar.HOUR_OF_DAY, hour);
				}
				else
				{
					cal.set(Calendar.MINUTE, minute);
				}
				mState.alarmTime = cal.getTimeInMillis();
				AlarmDialogUpdateTime();
			}
		}
	};
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private Dialog CreateDialogAlarmTime()
	{
		// Held in a field because the update methods, the quick buttons and the OK button find
		// their views through it.
		mAlarmTimeDialog = new Dialog(this);
		mAlarmTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAlarmTimeDialog.setContentView(R.layout.dialog_alarm_time);
		
		// Zero means nothing is being edited yet, so the memo's alarm or the next minute is used.
		if(mState.alarmTime == 0)
		{
			GetAlarmTimeFromMemo();
		}

		// Set the date button and its listener
		Date dateTime = new Date(mState.alarmTime);
		String dateStr = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(dateTime);
		String timeStr = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(dateTime);
		
		Button btnDate = (Button)mAlarmTimeDialog.findViewById(R.id.alarm_date);
		btnDate.setText(dateStr);
		btnDate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(DIALOG_PICK_DATE);
			}
		});

		// Setup the time button and its listener
		Button btnTime = (Button)mAlarmTimeDialog.findViewById(R.id.alarm_time);
		btnTime.setText(timeStr);
		btnTime.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showDialog(DIALOG_PICK_TIME);
			}
		});

		// Builds the button maps and attaches the quick-button listener. It must run after
		// setContentView, because it looks the buttons up in this dialog.
		PrepareAlarmTimeDialogButtons();
		
		// Setup the ok button
		mAlarmTimeDialog.findViewById(R.id.alarm_ok).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// State.alarmTime keeps the value after SetAlarm, so the next showing starts from
				// it unless the list reloads it.
				mAlarmTimeDialog.dismiss();
				SetAlarm(mState.alarmTime);
			}
		});
		
		return mAlarmTimeDialog;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void AlarmDialogUpdateDate()
	{
		Date dateTime = new Date(mState.alarmTime);
		String dateStr = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL).format(dateTime);
		// Needs the alarm dialog to exist. Its callers run only after CreateDialogAlarmTime, from
		// its preparation or from pickers it opened.
		Button btnDate = (Button)mAlarmTimeDialog.findViewById(R.id.alarm_date);
		btnDate.setText(dateStr);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private void AlarmDialogUpdateTime()
	{
		Date dateTime = new Date(mState.alarmTime);
		String timeStr = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(dateTime);
		Button btnTime = (Button)mAlarmTimeDialog.findViewById(R.id.alarm_time);
		btnTime.setText(timeStr);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void PrepareAlarmTimeDialogButtons()
	{
		// Map the button resource id's to hour and minutes values
		mHourButtonsMap = new HashMap<Integer, Integer>();
		mMinuteButtonsMap = new HashMap<Integer, Integer>();
		
		// Follows the device's 24-hour setting. In 24-hour mode the buttons keep their layout
		// text.
		boolean is24Hour = DateFormat.is24HourFormat(this);
		
		// Setup hour buttons
		for(int h = 0; h < ALARM_TIME_HOUR_BUTTONS.length; h++)
		{
			// Button index 0 is hour 6, and index 17 is hour 23.
			int hour = h + START_HOUR_BUTTON;
			mHourButtonsMap.put(ALARM_TIME_HOUR_BUTTONS[h], hour);
			
			Button btnHour = (Button)mAlarmTimeDialog.findViewById(ALARM_TIME_HOUR_BUTTONS[h]);
			if(btnHour != null)
			{
				btnHour.setOnClickListener(mAlarmTimeButtonClickListener);
				
				// Add the "a" or "p" to the hour button text when not using 24-hour format.
				if(is24Hour == false)
				{
					String hourStr;
					// Twelve-hour labels: hours 6 to 11 get "a", 12 reads "12p", and 13 to 23 lose
					// 12 and get "p", so 15 reads "3p".
					if(hour == 0)
					{
						hourStr = "12a";
					}
					else if(hour < 12)
					{
						hourStr = "" + hour + "a";
					}
					else
					{
						if(hour > 12)
						{
							// The subtraction comes after the map entry is stored, so the map
							// keeps the 24-hour value and only the label changes.
							hour -= 12;
						}
						hourStr = "" + hour + "p";
					}
					
					btnHour.setText(hourStr);
				}
			}
		}
		
		// Setup minute buttons
		for(int m = 0; m < ALARM_TIME_MINUTE_BUTTONS.length; m++)
		{
			// Button index 7 maps to minute 35.
			mMinuteButtonsMap.put(ALARM_TIME_MINUTE_BUTTONS[m], m * 5);
			
			// Minute buttons are used without a null check, so the layout must have all 12 of
			// them.
			mAlarmTimeDialog.findViewById(ALARM_TIME_MINUTE_BUTTONS[m])
							.setOnClickListener(mAlarmTimeButtonClickListener);
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void SetAlarm(long alarmTime)
	{
		// The view saves before the memo's alarm changes. Marking the data dirty makes the new
		// alarm part of the next save.
		mView.Save();
		mView.GetCurrentMemo().SetAlarmTime(alarmTime);
		mView.GetMemoData().SetDirty(true);
		// The alarm time is passed explicitly, so ScheduleAlarm does not fall back to the memo's
		// stored time.
		ScheduleAlarm(this, mView.GetCurrentMemo(), alarmTime);
		UpdateClockButton(true);
		UpdateMemoOverlays();
		// A toast confirms the scheduled time in short date and time style.
		ShowAlarmTime(alarmTime);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static void ScheduleAlarm(Context context, Memo memo, long alarmTime)
	{
		// The memo id becomes the scheme-specific part of each alarm URI, which ClearAlarm
		// rebuilds to cancel them.
		long id = memo.GetId();
		long time = alarmTime;
		// Zero asks for the memo's stored alarm time.
		if(time == 0)
		{
			time = memo.GetAlarmTime();
		}

		// Read the reminder repeat settings from preferences

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String reminderRepeatNumberStr = prefs.getString("pref_reminder_repeat_number", "1");
		// Both settings are stored as strings, and parseInt throws when either holds something
		// that is not an integer.
		int reminderRepeatNumber = Integer.parseInt(reminderRepeatNumberStr);

		String reminderRepeatIntervalStr = prefs.getString("pref_reminder_repeat_interval", "30");
		// The interval is added to the calendar in seconds.
		int reminderRepeatInterval = Integer.parseInt(reminderRepeatIntervalStr);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		LOG("... Setting reminder for memo #" + id);

		// Sets one alarm for each repeat, spaced by the interval. Three repeats with interval 30
		// from 10:00:00 fire at 10:00:00, 10:00:30 and 10:01:00.
		for(int i = 0; i < reminderRepeatNumber; i++)
		{
			Intent intent = new Intent(context, MemoAlarm.class);
			// The data is alarm:<id>#<index>. Data takes part in intent matching, so each repeat
			// gets its own PendingIntent even though the request code is always 0.
			Uri dataUri = Uri.fromParts("alarm", "" + id, "" + i);
			intent.setData(dataUri);
			if(memo.GetType() == Memo.MEMO_TYPE_TEXT)
			{
				// Graphic memos get no text extra, so their alarm intent carries only the URI.
				String text = memo.GetText();
				// Only text memos carry a preview of at most 100 characters, with "..." added
				// when cut. Example: 150 characters give the first 100 plus "...". Empty text adds
				// no extra.
				int len = Math.min(100, text.length());
				if(len > 0)
				{
					String preview;
					if(len < text.length())
					{
						preview = text.substring(0, len) + "...";
					}
					else
					{
						preview = text.substring(0, len);
					}
					LOG("--- Alarm text: " + preview);
					intent.putExtra("text", preview);
				}
			}

			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same
			// memo and repeat, so the preview follows the latest text.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device. Setting the same PendingIntent
			// again replaces its earlier alarm.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			LOG("+++ Set alarm: " + calendar.toString());

			// Advance to the next reminder time
			if(i < reminderRepeatNumber)
			{
				// The calendar moves on by the interval after each alarm, so the next repeat falls
				// that many seconds later.
				calendar.add(Calendar.SECOND, reminderRepeatInterval);
			}
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void ShowAlarmTime(long time)
    {
        Date dateTime = new Date(time);
        String dateTimeStr = java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
                                                            java.text.DateFormat.SHORT).format(dateTime);
        Toast.makeText(this, dateTimeStr, Toast.LENGTH_SHORT).show();
    }

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public void ClearAlarm(long memoId)
    {
        // Cancels with this activity as the context.
        ClearAlarm(this, memoId);
    }
    
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public static void ClearAlarm(Context context, long memoId)
    {
    	// Cancel up to 10 repeats
    	for(int i = 0; i < 10; i++)
    	{
    		Intent intent = new Intent(context, MemoAlarm.class);
    		// Uses the same URIs as ScheduleAlarm, so each PendingIntent matches. Repeat indices 0
    		// to 9 are cancelled.
    		Uri dataUri = Uri.fromParts("alarm", "" + memoId, "" + i);
    		intent.setData(dataUri);

    		// Flag 0 gives a PendingIntent that matches a scheduled one by action, component and
    		// data; its extras do not matter for the cancel.
    		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

    		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		// Cancelling an index that was never scheduled does nothing.
    		am.cancel(pendingIntent);
    		LOG("- - - Cancel alarm: " + pendingIntent.toString());
    	}
    }
    
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static boolean IsFullVersion()
	{
		// Uses the latest instance as the context; before the first onCreate it is null and the
		// check below reports full.
		return IsFullVersion(mThis);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static boolean IsFullVersion(Context context)
	{
		boolean ret;
		if(context != null)
		{
			// Counts as full only when the version integer resource equals 120.
			ret = (context.getResources().getInteger(R.integer.version) == 120);
		}
		else
		{
			LOG("IsFullVersion: No context! Assuming full version");
			ret = true;
		}
		
		return ret;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static apMemoApp Get()
	{
		return mThis;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public abstract String GetAppName();

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public abstract String GetModuleName();

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static String GetAppName(Context c)
	{
		return c.getString(R.string.app_name);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static String GetShortAppName(Context c)
	{
		return c.getString(R.string.app_name_short);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static String GetModuleName(Context c)
	{
		return c.getString(R.string.module_name);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static MemoView GetMemoView()
    {
    	return mView;
    }

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public DisplayMetrics GetDisplayMetrics()
    {
    	return mDisplayMetrics;
    }
    
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    
    public boolean IsLandscape()
    {
    	return mLandscape;
    }
    
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	// Returns the data dir on the SD card, creating it if it
	// doesn't already exist.
	public String GetDataDir()
	{
		return GetDataDir(this);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static String GetDataDir(Context c)
	{
		// Computed once and cached. A failed creation leaves it null, so the next call tries
		// again.
		if(mDataDir == null)
		{
			boolean needNoMediaFile = false;
			
			// Get the SD Card path
			mDataDir = Environment.getExternalStorageDirectory().getPath() +
					   "/" + GetShortAppName(c);
			
			// The path is the external storage root plus the short app name.
			File dir = new File(mDataDir);

			// Take over the dir of the lite version if there is one
			if(!dir.exists())
			{
				// Don't rename the lite version
				if(mDataDir.indexOf("Lite") < 0)
				{
					// A directory named with "Lite" appended is renamed to this name when it
					// exists. The .nomedia file is requested either way.
					File dirLite = new File(mDataDir + "Lite");
					if(dirLite.exists())
					{
						// When the rename fails, the code below tries to create an empty
						// directory.
						dirLite.renameTo(dir);
					}
					needNoMediaFile = true;
				}
			}
			
			// Try to create the dir if it doesn't already exist
			if(!dir.exists())
			{
				// mkdir creates only the last path part, so the storage root must already exist.
				if(!dir.mkdir())
				{
					LOG("Cannot create directory to store data at " + mDataDir);
					// Cleared so callers get null. InitData and onCreate skip all loading on null.
					mDataDir = null;
					// Get() is null when called before the main activity is started
					if(apMemoApp.Get() != null)
					{
						FinishWithNoSDCardAlert(c);
					}
				}
				else
				{
					needNoMediaFile = true;
				}
			}
			
			// Not when the directory couldn't be made: the file would land in the working directory.
			if(needNoMediaFile && mDataDir != null)
			{
				CreateNoMediaFile(mDataDir);
			}
		}
		return mDataDir;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static String GetDataFileName(Context c)
	{
		// Joins the data directory and the fixed data file name.
		return GetDataDir(c) + "/" + MEMO_FILE_NAME;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private void GetSysInfo()
	{
		// Fills the shared metrics object that GetDisplayMetrics returns and the thumbnails dialog
		// reads.
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// Determine layout based on width and height.
		mLandscape = (mDisplayMetrics.widthPixels > mDisplayMetrics.heightPixels);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	String GetExportFileName()
	{
		// kk is this class's 0-23 hour field on every API level, so morning and afternoon names differ.
		return "apMemo-" + DateFormat.format("yyyyMMdd-kkmmss", System.currentTimeMillis());
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	void ExportMemo(String path)
	{
		// The source is the current memo's file in the data directory, already saved by
		// onOptionsItemSelected.
		String memoFileName = GetDataDir() + "/" + mView.GetCurrentMemo().GetFileName();
		// The copy's result is not reported to the user here.
		CopyFile(memoFileName, path);
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	private static boolean CopyFile(String fromFile, String toFile)
	{
		LOG("CopyFile from '" + fromFile + "' to '" + toFile + "'");
		
		boolean result = false;
		// Both channels are closed on leaving the try, also when the copy throws.
		try(FileChannel inChannel = new FileInputStream(new File(fromFile)).getChannel();
			FileChannel outChannel = new FileOutputStream(new File(toFile)).getChannel())
		{
			// A single transferTo for the whole size of the source, starting at offset 0.
			long bytesCopied = inChannel.transferTo(0, inChannel.size(), outChannel);
			// Success means at least one byte was copied, so an empty source file counts as a
			// failure.
			result = (bytesCopied > 0);
		}
		catch(Exception ex)
		{
			LOG("CopyFile exception: " + ex.toString());
			ex.printStackTrace();
		}
		return result;
	}
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	public static void VisitWebSite(Context context)
	{
		// Any app that handles ACTION_VIEW for the address may open it.
		Intent intent = new Intent()
			.setAction(Intent.ACTION_VIEW)
			.setData(Uri.parse("http://www.memo-site.example/android"));
		try
		{
			// When no activity can open the page, the exception is swallowed and nothing is shown.
			context.startActivity(intent);
		}
		catch(Exception ex)
		{
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	
	private static void CreateNoMediaFile(String dataDir)
	{
		LOG("CreateNoMediaFile");
		// The standard .nomedia marker, which keeps Android's media scanner from indexing the memo
		// images in this directory.
		File fileNoMedia = new File(dataDir, ".nomedia");
		try
		{
			// createNewFile returns false without throwing when the file already exists, so
			// repeated calls are harmless.
			fileNoMedia.createNewFile();
		}
		catch(Exception ex)
		{
			LOG("GetDataDir: Couldn't create a .nomedia file: " + ex.toString());
			ex.printStackTrace();
		}
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public static void LOG(String msg)
    {
    }

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
}

// ---------------------------------------------------------------------------
