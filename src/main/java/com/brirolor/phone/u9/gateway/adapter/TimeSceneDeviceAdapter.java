/*
 * Binds a list of timed scene steps to alternating right and left row layouts and lets the user
 * edit each step through dialogs. getView looks up each step's deviceID or remoteID in the global
 * Configs.deviceInfo list and builds a label from the device name plus a decoded status. Those
 * label rules must match the status values that addDialog's confirm button writes. addDialog
 * flattens every room's devices into three parallel field lists whose positions line up with the
 * device spinner, then chains spinner listeners that reveal the state, percent, temperature or
 * infrared command pickers. timeDialog edits the step's delay and deleteDialog removes a row from
 * AlterTimeScene's static lists; every confirm ends with notifyDataSetChanged so the rows are
 * rebuilt.
 */
package com.brirolor.phone.u9.gateway.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.IrRedInfo;
import com.brirolor.phone.u9.gateway.entity.TimeSceneDevice;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.functions.AlterTimeScene;
import com.brirolor.protocol.util.MaxLengthWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter over a caller-supplied TimeSceneDevice list; the edit dialogs change those entries
 * in place through their setters, while removal goes through AlterTimeScene's static fields.
 */
public class TimeSceneDeviceAdapter extends BaseAdapter {

	private Main mMain;
	/**
	 * Held by reference, so the caller and this adapter see the same entries; a null list makes
	 * getCount report zero rows.
	 */
	private List<TimeSceneDevice> mInfo = null;
	/**
	 * Holder of the most recently bound even row; getView reassigns it on every even bind before
	 * writing labels through it, and mHolder2 plays the same role for odd rows.
	 */
	private Holder1 mHolder1 = null;
	private Holder2 mHolder2 = null;
	/**
	 * One slot shared by addDialog, deleteDialog and timeDialog; each call replaces it, and every
	 * button handler cancels whatever dialog it holds at click time.
	 */
	private Dialog dialog;
	/**
	 * devName, devIds and devidType are parallel lists refilled by addDialog from every room's
	 * devices, so one device spinner position indexes all three.
	 */
	private List<String> devName = new ArrayList<String>();
	private List<Integer> devIds = new ArrayList<Integer>();
	private List<Integer> devidType = new ArrayList<Integer>();
	/**
	 * infraredName and infraredState are parallel: the spParameters2 label at position i stands
	 * for the status value infraredState[i], which confirm stores.
	 */
	private List<String> infraredName = new ArrayList<String>();
	private List<Integer> infraredState = new ArrayList<Integer>();
	/**
	 * Percent labels for spParameters1; confirm stores (position + 1) * 10, so "50%" at position 4
	 * becomes status 50.
	 */
	private String[] perParam = { "10%", "20%", "30%", "40%", "50%", "60%",
			"70%", "80%", "90%", "100%" };
	/**
	 * Thirty temperature labels, cold block first then hot block; confirm stores position + 16, so
	 * the first hot entry at position 15 becomes 31.
	 */
	private String[] dgParam = { "冷16℃", "冷17℃", "冷18℃", "冷19℃", "冷20℃", "冷21℃",
			"冷22℃", "冷23℃", "冷24℃", "冷25℃", "冷26℃", "冷27℃", "冷28℃", "冷29℃",
			"冷30℃", "热16℃", "热17℃", "热18℃", "热19℃", "热20℃", "热21℃", "热22℃",
			"热23℃", "热24℃", "热25℃", "热26℃", "热27℃", "热28℃", "热29℃", "热30℃" };
	/**
	 * Status value for each dgParam label at the same index, used to preselect the temperature
	 * spinner from a saved status.
	 */
	private int[] dgParamNum = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
			27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43,
			44, 45 };
	/**
	 * Labels paired by index with the codes in tvParamNum; the type 18 picker offers them and
	 * getView maps a stored code back to its label.
	 */
	private String[] tvParam = { "开", "关", "频道加", "频道减", "声音加", "声音减", "静音" };
	private int[] tvParamNum = { 0xff, 0x00, 0x1b, 0x1c, 0x1d, 0x1e, 0x10 };

	/**
	 * main supplies layout inflation, string resources and the context for every dialog this
	 * adapter builds.
	 */
	public TimeSceneDeviceAdapter(Main main, List<TimeSceneDevice> mInfo) {
		super();
		this.mMain = main;
		this.mInfo = mInfo;
	}

	@Override
	public int getCount() {
		return mInfo != null ? mInfo.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount this reads mInfo directly, so it needs a non-null list and an in-range
		// position.
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {

		// Even positions use right_scene_item with Holder1 and odd positions left_scene_item with
		// Holder2, so rows alternate sides; a recycled view is reused only when its tag is the
		// holder last stored for that parity, otherwise a fresh view is inflated and tagged.
		if (isEven(index)) {
			if (null != convertView && convertView.getTag() == mHolder1) {
				mHolder1 = (Holder1) convertView.getTag();
			} else {
				convertView = mMain.inflate(R.layout.right_scene_item);
				mHolder1 = new Holder1(convertView);
				convertView.setTag(mHolder1);
			}
		} else {
			if (null != convertView && convertView.getTag() == mHolder2) {
				mHolder2 = (Holder2) convertView.getTag();
			} else {
				convertView = mMain.inflate(R.layout.left_scene_item);
				mHolder2 = new Holder2(convertView);
				convertView.setTag(mHolder2);
			}
		}
		// Labels are written only while Configs.deviceInfo is loaded, but the click listeners
		// below are attached in every case.
		final TimeSceneDevice info = mInfo.get(index);
		if (null != info) {
			if (isEven(index)) {
				// Sets the shared both flag: true as soon as any known device's id equals the
				// step's deviceID or remoteID, then the scan stops.
				if (Configs.deviceInfo != null) {
					for (int i = 0; i < Configs.deviceInfo.size(); i++) {
						if (Configs.deviceInfo.get(i).getDevId() == info
								.getDeviceID()
								|| Configs.deviceInfo.get(i).getDevId() == info
										.getRemoteID()) {
							both = true;
							break;
						} else {
							both = false;
						}
					}
					if (both) {
						String name = null;
						// A step with deviceID set and remoteID 0 is a plain device; name and type
						// come from the last deviceInfo entry with that id whose code is outside 1
						// to 5, since codes 1 to 5 are handled as remotes.
						if (info.getDeviceID() > 0 && info.getRemoteID() == 0) {
							int type = 0;
							for (int i = 0; i < Configs.deviceInfo.size(); i++) {
								if (Configs.deviceInfo.get(i).getDevId() == info
										.getDeviceID()
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 1
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 2
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 3
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 4
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 5) {
									name = Configs.deviceInfo.get(i)
											.getDevName();
									type = Configs.deviceInfo.get(i)
											.getDevCode();
								}
							}
							// Status 0 and 100 are the two states confirm writes from spState;
							// types 12, 15, 16 and 17 use the chi_fang/bu_fang pair and every
							// other type close/open, so type 15 with status 100 gives name, two
							// spaces and the bu_fang text.
							if (info.getStatus() == 0) {
								if (type == 12 || type == 15 || type == 16
										|| type == 17) {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.chi_fang);
								} else {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.close);
								}
							} else if (info.getStatus() == 100) {
								if (type == 12 || type == 15 || type == 16
										|| type == 17) {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.bu_fang);
								} else {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.open);
								}
							} else if (type == 8 || type == 23) {
								// Status 16 to 30 is labelled with the cold string and 31 to 45
								// with the hot string, followed by the temperature (a hot status
								// is t + 15). Any other value leaves name bare.
								switch (info.getStatus()) {
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 29:
								case 30:
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.cold)
											+ info.getStatus()
											+ mMain.getResources().getString(
													R.string.du_);
									break;
								case 31:
								case 32:
								case 33:
								case 34:
								case 35:
								case 36:
								case 37:
								case 38:
								case 39:
								case 40:
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.hot)
											+ (info.getStatus() - 15)
											+ mMain.getResources().getString(
													R.string.du_);
									break;
								}
							} else if (type == 18) {
								// Type 18 statuses are tvParamNum codes written by addDialog; each
								// is mapped back to its tvParam label, e.g. 0x1b appends
								// tvParam[2], and an unlisted code leaves name bare.
								switch (info.getStatus()) {
								case 0:
									name = name + "  " + tvParam[1];
									break;
								case 0xff:
									name = name + "  " + tvParam[0];
									break;
								case 0x1b:
									name = name + "  " + tvParam[2];
									break;
								case 0x1c:
									name = name + "  " + tvParam[3];
									break;
								case 0x1d:
									name = name + "  " + tvParam[4];
									break;
								case 0x1e:
									name = name + "  " + tvParam[5];
									break;
								case 0x10:
									name = name + "  " + tvParam[6];
									break;
								}
							} else {
								// Any other status, such as a percent value 10 to 90 from
								// spParameters1, is shown as the raw number, e.g. the device name
								// followed by "  50".
								name = name + "  " + info.getStatus();
							}
						} else if (info.getDeviceID() == 0
								&& info.getRemoteID() > 0) {
							// A step with deviceID 0 and remoteID set is a remote; its name comes
							// from the last known entry with that id and a code from 1 to 5.
							for (int i = 0; i < Configs.deviceInfo.size(); i++) {
								if (Configs.deviceInfo.get(i).getDevId() == info
										.getRemoteID()
										&& (Configs.deviceInfo.get(i)
												.getDevCode() == 1
												|| Configs.deviceInfo.get(i)
														.getDevCode() == 2
												|| Configs.deviceInfo.get(i)
														.getDevCode() == 3
												|| Configs.deviceInfo.get(i)
														.getDevCode() == 4 || Configs.deviceInfo
												.get(i).getDevCode() == 5)) {
									name = Configs.deviceInfo.get(i)
											.getDevName();
								}
							}
							// The remote id picks which infrared command list is searched (1 air,
							// 2 tv, 3 topBox, 4 dvd, 5 com1, 6 com2), and the name of each command
							// whose IrID equals the status is appended.
							if (info.getRemoteID() == 1) {
								for (IrRedInfo irRedInfo : Configs.airRedInfos) {
									if (info.getStatus() == irRedInfo.getIrID()) {
										name = name
												+ "  "
												+ irRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 2) {
								for (IrRedInfo tvRedInfo : Configs.tvRedInfos) {
									if (info.getStatus() == tvRedInfo.getIrID()) {
										name = name
												+ "  "
												+ tvRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 3) {
								for (IrRedInfo topBoxRedInfo : Configs.topBoxRedInfos) {
									if (info.getStatus() == topBoxRedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ topBoxRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 4) {
								for (IrRedInfo dvdRedInfo : Configs.dvdRedInfos) {
									if (info.getStatus() == dvdRedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ dvdRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 5) {
								for (IrRedInfo com1RedInfo : Configs.com1RedInfos) {
									if (info.getStatus() == com1RedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ com1RedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 6) {
								for (IrRedInfo com2RedInfo : Configs.com2RedInfos) {
									if (info.getStatus() == com2RedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ com2RedInfo.getIrName();
									}
								}
							}
						}
						mHolder1.btn_devName.setText(name);
					} else {
						// Steps that match no known device get a numbered placeholder counted from
						// one, so row 0 shows number 1.
						mHolder1.btn_devName.setText("编辑设备" + (index + 1));
					}
					// The delay is shown with the seconds suffix; timeDialog keeps it within 0 to
					// 60.
					mHolder1.btn_time.setText(String.valueOf(info.getTime())
							+ "秒");
				}
				// Tap opens the step editor and long press opens the delete confirmation;
				// listeners are reattached on every bind so they capture this row's info and index
				// rather than a recycled row's.
				mHolder1.btn_devName
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addDialog(info);
							}
						});
				mHolder1.btn_devName
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Returning true consumes the long press, so the tap listener does
								// not also fire.
								deleteDialog(index);
								return true;
							}
						});
				mHolder1.btn_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeDialog(info);
					}
				});
			} else {
				// Same lookup and labelling as the even branch, written through mHolder2 into the
				// left layout.
				if (Configs.deviceInfo != null) {
					for (int i = 0; i < Configs.deviceInfo.size(); i++) {
						if (Configs.deviceInfo.get(i).getDevId() == info
								.getDeviceID()
								|| Configs.deviceInfo.get(i).getDevId() == info
										.getRemoteID()) {
							both = true;
							break;
						} else {
							both = false;
						}
					}
					if (both) {
						String name = null;
						if (info.getDeviceID() > 0 && info.getRemoteID() == 0) {
							int type = 0;
							for (int i = 0; i < Configs.deviceInfo.size(); i++) {
								if (Configs.deviceInfo.get(i).getDevId() == info
										.getDeviceID()
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 1
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 2
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 3
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 4
										&& Configs.deviceInfo.get(i)
												.getDevCode() != 5) {
									name = Configs.deviceInfo.get(i)
											.getDevName();
									type = Configs.deviceInfo.get(i)
											.getDevCode();
								}
							}
							if (info.getStatus() == 0) {
								if (type == 12 || type == 15 || type == 16
										|| type == 17) {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.chi_fang);
								} else {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.close);
								}
							} else if (info.getStatus() == 100) {
								if (type == 12 || type == 15 || type == 16
										|| type == 17) {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.bu_fang);
								} else {
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.open);
								}
							} else if (type == 8 || type == 23) {
								// Same cold/hot temperature decoding as in the even branch.
								switch (info.getStatus()) {
								case 16:
								case 17:
								case 18:
								case 19:
								case 20:
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 29:
								case 30:
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.cold)
											+ info.getStatus()
											+ mMain.getResources().getString(
													R.string.du_);
									break;
								case 31:
								case 32:
								case 33:
								case 34:
								case 35:
								case 36:
								case 37:
								case 38:
								case 39:
								case 40:
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
									name = name
											+ "  "
											+ mMain.getResources().getString(
													R.string.hot)
											+ (info.getStatus() - 15)
											+ mMain.getResources().getString(
													R.string.du_);
									break;
								}
							} else if (type == 18) {
								// Same tvParamNum to tvParam mapping as in the even branch.
								switch (info.getStatus()) {
								case 0:
									name = name + "  " + tvParam[1];
									break;
								case 0xff:
									name = name + "  " + tvParam[0];
									break;
								case 0x1b:
									name = name + "  " + tvParam[2];
									break;
								case 0x1c:
									name = name + "  " + tvParam[3];
									break;
								case 0x1d:
									name = name + "  " + tvParam[4];
									break;
								case 0x1e:
									name = name + "  " + tvParam[5];
									break;
								case 0x10:
									name = name + "  " + tvParam[6];
									break;
								}
							} else {
								name = name + "  " + info.getStatus();
							}
						} else if (info.getDeviceID() == 0
								&& info.getRemoteID() > 0) {
							for (int i = 0; i < Configs.deviceInfo.size(); i++) {
								if (Configs.deviceInfo.get(i).getDevId() == info
										.getRemoteID()
										&& (Configs.deviceInfo.get(i)
												.getDevCode() == 1
												|| Configs.deviceInfo.get(i)
														.getDevCode() == 2
												|| Configs.deviceInfo.get(i)
														.getDevCode() == 3
												|| Configs.deviceInfo.get(i)
														.getDevCode() == 4 || Configs.deviceInfo
												.get(i).getDevCode() == 5)) {
									name = Configs.deviceInfo.get(i)
											.getDevName();
								}
							}
							if (info.getRemoteID() == 1) {
								for (IrRedInfo irRedInfo : Configs.airRedInfos) {
									if (info.getStatus() == irRedInfo.getIrID()) {
										name = name
												+ "  "
												+ irRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 2) {
								for (IrRedInfo tvRedInfo : Configs.tvRedInfos) {
									if (info.getStatus() == tvRedInfo.getIrID()) {
										name = name
												+ "  "
												+ tvRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 3) {
								for (IrRedInfo topBoxRedInfo : Configs.topBoxRedInfos) {
									if (info.getStatus() == topBoxRedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ topBoxRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 4) {
								for (IrRedInfo dvdRedInfo : Configs.dvdRedInfos) {
									if (info.getStatus() == dvdRedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ dvdRedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 5) {
								for (IrRedInfo com1RedInfo : Configs.com1RedInfos) {
									if (info.getStatus() == com1RedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ com1RedInfo.getIrName();
									}
								}
							} else if (info.getRemoteID() == 6) {
								for (IrRedInfo com2RedInfo : Configs.com2RedInfos) {
									if (info.getStatus() == com2RedInfo
											.getIrID()) {
										name = name
												+ "  "
												+ com2RedInfo.getIrName();
									}
								}
							}
						}
						mHolder2.btn_devName.setText(name);
					} else {
						mHolder2.btn_devName.setText("编辑设备" + (index + 1));
					}
					mHolder2.btn_time.setText(String.valueOf(info.getTime())
							+ "秒");
				}
				mHolder2.btn_devName
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addDialog(info);
							}
						});
				mHolder2.btn_devName
						.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								deleteDialog(index);
								return true;
							}
						});
				mHolder2.btn_time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						timeDialog(info);
					}
				});
			}
		}
		return convertView;
	}

	/**
	 * Parity alone chooses the layout and holder for a row.
	 */
	private boolean isEven(int pos) {
		return (pos % 2) == 0;
	}

	/**
	 * Written by getView's device scan and read right after it within the same bind; its value
	 * carries no meaning between binds.
	 */
	private boolean both = false;

	/**
	 * Builds and shows the step editor: the spEName listener fills the lower pickers for the
	 * chosen device, the spState listener adds percent or temperature pickers, and confirm writes
	 * ids and status back into info.
	 */
	public void addDialog(final TimeSceneDevice info) {
		if (Configs.deviceInfo != null)
		for (DevInfo devInfo : Configs.deviceInfo) {
			if (devInfo.getDevId() == info.getDeviceID()
					|| devInfo.getDevId() == info.getRemoteID()) {
				// 设备库中包含
			} else {
				// 设备已经不存在
			}
		}
		dialog = new Dialog(mMain, R.style.MyDialog);
		View view = View.inflate(mMain, R.layout.time_addscene, null);
		final Spinner spEName = (Spinner) view.findViewById(R.id.spEName);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

		final LinearLayout parameters = (LinearLayout) view
				.findViewById(R.id.Parameters);
		final Spinner spState = (Spinner) view.findViewById(R.id.spState);
		final LinearLayout stateParameters = (LinearLayout) view
				.findViewById(R.id.stateParameters);
		final Spinner spParameters1 = (Spinner) view
				.findViewById(R.id.spParameters1);
		final Spinner spParameters2 = (Spinner) view
				.findViewById(R.id.spParameters2);
		// The field lists are cleared before refilling because the adapters and listeners created
		// below index them by spinner position.
		devName.clear();
		devIds.clear();
		devidType.clear();
		infraredName.clear();
		infraredState.clear();
		// Only checks whether any room holds at least one device; with none, the spinner gets a
		// single placeholder entry instead.
		boolean ishaveDEV = false;
		for (int i = 0; i < Configs.roomInfo.size(); i++) {
			if (Configs.roomInfo.get(i).getDevs() != null
					&& Configs.roomInfo.get(i).getDevs().size() > 0) {
				ishaveDEV = true;
				break;
			}
		}

		if (ishaveDEV) {
			// Rooms are flattened in order, so a device's spinner position is its running index
			// over all rooms; with rooms of 2 and 3 devices, the second room's first device sits
			// at position 2.
			for (int i = 0; i < Configs.roomInfo.size(); i++) {
				if (Configs.roomInfo.get(i).getDevs() != null
						&& Configs.roomInfo.get(i).getDevs().size() > 0) {
					for (DevInfo devInfo : Configs.roomInfo.get(i).getDevs()) {
						devName.add(devInfo.getDevName());
						devIds.add(devInfo.getDevId());
						devidType.add(devInfo.getDevCode());
					}
				}
			}
			ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, devName);
			devAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEName.setAdapter(devAdapter);

			// add stays true only when neither of the step's ids matches a known device, and then
			// the spinner simply starts at position 0.
			boolean add = true;
			if (Configs.deviceInfo != null)
			for (DevInfo deviceInfo : Configs.deviceInfo) {
				if (deviceInfo.getDevId() == info.getDeviceID()
						|| deviceInfo.getDevId() == info.getRemoteID()) {
					add = false;
				}
			}
			// Preselects the last matching position; with devIds [3, 7, 3], types [8, 1, 12] and
			// deviceID 3, both 0 and 2 match and dex ends at 2.
			if (info.getDeviceID() > 0 && info.getRemoteID() == 0) {
				if (!add) {
					int dex = 0;
					for (int i = 0; i < devIds.size(); i++) {
						if (devIds.get(i) == info.getDeviceID()
								&& devidType.get(i) != 1
								&& devidType.get(i) != 2
								&& devidType.get(i) != 3
								&& devidType.get(i) != 4
								&& devidType.get(i) != 5) {
							dex = i;
						}
					}
					spEName.setSelection(dex);
				} else {
					spEName.setSelection(0);
				}
			} else if (info.getDeviceID() == 0 && info.getRemoteID() > 0) {
				// Remote counterpart: only entries with a code from 1 to 5 and the step's remoteID
				// count as matches.
				if (!add) {
					int dex = 0;
					for (int i = 0; i < devIds.size(); i++) {
						if (devIds.get(i) == info.getRemoteID()
								&& (devidType.get(i) == 1 || devidType.get(i) == 2
										|| devidType.get(i) == 3 || devidType.get(i) == 4 || devidType
										.get(i) == 5)) {
							dex = i;
						}
					}
					spEName.setSelection(dex);
				} else {
					spEName.setSelection(0);
				}
			}

		} else {
			// With no devices devIds stays empty, so the spEName listener hides every picker and
			// confirm shows the she_bei_bu_neng_wei_kong toast.
			String[] m = { mMain.getResources().getString(
					R.string.zan_wu_she_bei) };
			ArrayAdapter<String> devAdapter = new ArrayAdapter<String>(mMain,
					android.R.layout.simple_spinner_item, m);
			devAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spEName.setAdapter(devAdapter);
		}

		// Android reports the initial selection too, so this runs when the dialog first lays out
		// as well as on each user change.
		spEName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (devIds.size() > 0) {
					infraredName.clear();
					infraredState.clear();
					// Remote types 1 to 5 and type 18 get a single command picker in spParameters2
					// with the state picker hidden; every other type gets the two-state spState
					// picker.
					if (devidType.get(position) == 1
							|| devidType.get(position) == 2
							|| devidType.get(position) == 3
							|| devidType.get(position) == 4
							|| devidType.get(position) == 5
							|| devidType.get(position) == 18) {
						stateParameters.setVisibility(View.GONE);
						parameters.setVisibility(View.VISIBLE);
						spParameters2.setVisibility(View.VISIBLE);
						spParameters1.setVisibility(View.GONE);
						// Each remote type loads its own command list; a null or empty list yields
						// one placeholder with state 0, which confirm refuses to save.
						if (devidType.get(position) == 1) {
							if (null != Configs.airRedInfos
									&& Configs.airRedInfos.size() > 0) {
								for (IrRedInfo info : Configs.airRedInfos) {
									infraredName.add(info.getIrName());
									infraredState.add(info.getIrID());
								}
							} else {
								infraredName.add(mMain.getResources()
										.getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						} else if (devidType.get(position) == 2) {
							if (null != Configs.tvRedInfos
									&& Configs.tvRedInfos.size() > 0) {
								for (IrRedInfo info : Configs.tvRedInfos) {
									infraredName.add(info.getIrName());
									infraredState.add(info.getIrID());
								}
							} else {
								infraredName.add(mMain.getResources()
										.getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						} else if (devidType.get(position) == 3) {
							for (int a : devIds) {
								System.out.println("a-->" + a);
							}
							System.out.println("");
							if (null != Configs.topBoxRedInfos
									&& Configs.topBoxRedInfos.size() > 0) {
								for (IrRedInfo info : Configs.topBoxRedInfos) {
									infraredName.add(info.getIrName());
									infraredState.add(info.getIrID());
								}
							} else {
								infraredName.add(mMain.getResources()
										.getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						} else if (devidType.get(position) == 4) {
							if (null != Configs.dvdRedInfos
									&& Configs.dvdRedInfos.size() > 0) {
								for (IrRedInfo info : Configs.dvdRedInfos) {
									infraredName.add(info.getIrName());
									infraredState.add(info.getIrID());
								}
							} else {
								infraredName.add(mMain.getResources()
										.getString(R.string.zan_wu_she_bei));
								infraredState.add(0);
							}
						} else if (devidType.get(position) == 5) {
							// For type 5 the device id, not the type, picks the list: id 5 uses
							// com1RedInfos and id 6 com2RedInfos, and any other id leaves the
							// picker empty.
							if (devIds.get(position) == 5) {
								if (null != Configs.com1RedInfos
										&& Configs.com1RedInfos.size() > 0) {
									for (IrRedInfo info : Configs.com1RedInfos) {
										infraredName.add(info.getIrName());
										infraredState.add(info.getIrID());
									}
								} else {
									infraredName.add(mMain
											.getResources()
											.getString(R.string.zan_wu_she_bei));
									infraredState.add(0);
								}
							} else if (devIds.get(position) == 6) {
								if (null != Configs.com2RedInfos
										&& Configs.com2RedInfos.size() > 0) {
									for (IrRedInfo info : Configs.com2RedInfos) {
										infraredName.add(info.getIrName());
										infraredState.add(info.getIrID());
									}
								} else {
									infraredName.add(mMain
											.getResources()
											.getString(R.string.zan_wu_she_bei));
									infraredState.add(0);
								}
							}
						} else if (devidType.get(position) == 18) {
							// Type 18 uses the fixed tvParam labels with their tvParamNum codes
							// instead of a stored infrared list.
							for (int i = 0; i < tvParam.length; i++) {
								infraredName.add(tvParam[i]);
								infraredState.add(tvParamNum[i]);
							}
						}
						ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(
								mMain, android.R.layout.simple_spinner_item,
								infraredName);
						adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spParameters2.setAdapter(adapter5);
						// Selects the first command whose state equals the saved status; with no
						// match the spinner keeps its default position.
						for (int i = 0; i < infraredState.size(); i++) {
							if (info.getStatus() == infraredState.get(i)) {
								spParameters2.setSelection(i);
								break;
							}
						}
					} else {
						stateParameters.setVisibility(View.VISIBLE);
						List<String> states = new ArrayList<String>();
						// Types 11 to 17 offer chi_fang/bu_fang and all others close/open;
						// position 0 is always the state confirm saves as 0 and position 1 the one
						// saved as 100.
						if (devidType.get(position) == 11
								|| devidType.get(position) == 12
								|| devidType.get(position) == 13
								|| devidType.get(position) == 14
								|| devidType.get(position) == 15
								|| devidType.get(position) == 16
								|| devidType.get(position) == 17) {
							states.add(Main.instance.getResources().getString(
									R.string.chi_fang));
							states.add(Main.instance.getResources().getString(
									R.string.bu_fang));
						} else {
							states.add(Main.instance.getResources().getString(
									R.string.close));
							states.add(Main.instance.getResources().getString(
									R.string.open));
						}
						ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
								mMain, android.R.layout.simple_spinner_item,
								states);
						adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spState.setAdapter(adapter2);
						// Status 0 maps to position 0 and anything else to position 1, so a saved
						// percent or temperature reopens on the second state.
						if (info.getStatus() == 0) {
							spState.setSelection(0);
						} else {
							spState.setSelection(1);
						}
					}
				} else {
					// No devices at all, so every picker stays hidden.
					stateParameters.setVisibility(View.GONE);
					parameters.setVisibility(View.GONE);
					spParameters2.setVisibility(View.GONE);
					spParameters1.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Adds the detail picker that only the second state needs, for the device currently chosen
		// in spEName.
		spState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// ArrayAdapter uses the position as the item id, so this is the spinner position
				// and indexes devidType directly.
				int index = (int) spEName.getSelectedItemId();
				// Types 7 and 10 get the percent picker and types 8 and 23 the temperature picker,
				// but only when the second state is chosen; any other type or state hides both.
				if (devidType.get(index) == 7 || devidType.get(index) == 8
						|| devidType.get(index) == 10
						|| devidType.get(index) == 23) {
					if (position == 1) {
						parameters.setVisibility(View.VISIBLE);
						if (devidType.get(index) == 7
								|| devidType.get(index) == 10) {
							spParameters1.setVisibility(View.VISIBLE);
							spParameters2.setVisibility(View.GONE);
							ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(
									mMain,
									android.R.layout.simple_spinner_item,
									perParam);
							adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spParameters1.setAdapter(adapter4);
						} else if (devidType.get(index) == 8
								|| devidType.get(index) == 23) {
							spParameters1.setVisibility(View.GONE);
							spParameters2.setVisibility(View.VISIBLE);
							ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(
									mMain,
									android.R.layout.simple_spinner_item,
									dgParam);
							adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spParameters2.setAdapter(adapter5);
							// dgParamNum holds distinct values, so at most one position matches; a
							// saved status of 33 selects position 17, the hot 18 entry.
							for (int i = 0; i < dgParamNum.length; i++) {
								if (info.getStatus() == dgParamNum[i]) {
									spParameters2.setSelection(i);
								}
							}
						}
					} else {
						parameters.setVisibility(View.GONE);
						spParameters1.setVisibility(View.GONE);
						spParameters2.setVisibility(View.GONE);
					}
				} else {
					parameters.setVisibility(View.GONE);
					spParameters1.setVisibility(View.GONE);
					spParameters2.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both are spinner positions; index2 is 0 or 1 from the two-entry state picker.
				int index1 = (int) spEName.getSelectedItemId();
				int index2 = (int) spState.getSelectedItemId();
				if (devIds.size() > 0) {
					int deviceID;
					int remoteID;
					// Types 1 to 5 are saved as a remote (deviceID 0, remoteID set) and every
					// other type as a device with remoteID 0, the two shapes getView knows how to
					// label.
					if (devidType.get(index1) == 1
							|| devidType.get(index1) == 2
							|| devidType.get(index1) == 3
							|| devidType.get(index1) == 4
							|| devidType.get(index1) == 5) {
						deviceID = 0;
						remoteID = devIds.get(index1);
					} else {
						deviceID = devIds.get(index1);
						remoteID = 0;
					}
					int state;
					// The first state is stored as 0 and the second as 100, the same values
					// getView and the state picker read back.
					if (index2 == 0) {
						state = 0;
					} else {
						state = 100;
					}
					int mState = 0;
					// The visible picker decides the status: the percent picker gives (position +
					// 1) * 10, so position 2 stores 30.
					if (spParameters1.getVisibility() == View.VISIBLE) {
						mState = ((int) spParameters1.getSelectedItemId() + 1) * 10;
					} else if (spParameters2.getVisibility() == View.VISIBLE) {
						System.out.println("infraredState"
								+ infraredState.size());

						// For infrared lists and type 18, a first state of 0 marks the placeholder
						// list and saving is refused; otherwise the code at the chosen position is
						// stored.
						if ((devidType.get(index1) != 8)
								&& (devidType.get(index1) != 23)) {
							if (infraredState.get(0) == 0) {
								Toast.makeText(
										mMain,
										mMain.getResources()
												.getString(
														R.string.kai_qi_zhuang_tai_bu_neng_wei_kokng),
										Toast.LENGTH_LONG).show();
								return;
							}
							int index3 = (int) spParameters2
									.getSelectedItemId();
							mState = infraredState.get(index3);
						} else {
							// Temperature status is position + 16: position 0 stores 16 and
							// position 29 stores 45, matching dgParamNum.
							mState = (int) spParameters2.getSelectedItemId() + 16;
						}
					} else if (remoteID != 0) {
						// A remote with no visible command picker has no command to store, so the
						// dialog stays open with a toast.
						Toast.makeText(
								mMain,
								mMain.getResources()
										.getString(
												R.string.kai_qi_zhuang_tai_bu_neng_wei_kokng),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						// Devices without a detail picker store the plain 0 or 100 from the state
						// picker.
						System.out.println("mState = state;" + state);
						mState = state;
					}

					// Writes into the list entry in place; notifyDataSetChanged then rebuilds its
					// row label from the new ids and status.
					info.setDeviceID(deviceID);
					info.setRemoteID(remoteID);
					info.setStatus(mState);
					notifyDataSetChanged();
					dialog.cancel();
				} else {
					// Reached when no devices exist, so nothing is written and the dialog stays
					// open.
					Toast.makeText(mMain, mMain.getResources().getString(R.string.she_bei_bu_neng_wei_kong),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Delete confirmation; with setCancelable(false) the back key does not dismiss it, so only the
	 * two buttons close it.
	 */
	public void deleteDialog(final int index) {
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.delete_item, null);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same index is removed from both AlterTimeScene lists and num is decremented,
				// keeping the three in step; index is the position captured when the row was
				// bound.
				AlterTimeScene.infos.remove(index);
				AlterTimeScene.mlists.remove(index);
				AlterTimeScene.num--;
				notifyDataSetChanged();
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Delay editor for one step, prefilled with its current time.
	 */
	public void timeDialog(final TimeSceneDevice info) {
		dialog = new Dialog(mMain, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(mMain, R.layout.set_time, null);
		final EditText edtTime = (EditText) view.findViewById(R.id.edtTime);
		edtTime.setText(String.valueOf(info.getTime()));
		edtTime.addTextChangedListener(new MaxLengthWatcher(2, edtTime));
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("edtTime.getText()-->"
						+ edtTime.getText().toString());
				// Empty text shows shi_jian_bu_neng_kong, and a value outside 0 to 60 inclusive
				// shows shi_jian_fan_wei and leaves the dialog open; 45 is saved while 75 is
				// rejected.
				if (edtTime.getText().toString() != null
						&& !"".equals(edtTime.getText().toString())) {
					if (Integer.valueOf(edtTime.getText().toString()) <= 60
							&& Integer.valueOf(edtTime.getText().toString()) >= 0) {
						info.setTime(Integer.valueOf(edtTime.getText()
								.toString()));
						notifyDataSetChanged();
						dialog.cancel();
					} else {
						Toast.makeText(mMain,
								mMain.getResources().getString(R.string.shi_jian_fan_wei),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(mMain,
							mMain.getResources().getString(R.string.shi_jian_bu_neng_kong),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Caches the two buttons of a right_scene_item row so rebinding skips repeated findViewById
	 * calls.
	 */
	private class Holder1 {
		private Button btn_devName;
		private Button btn_time;

		public Holder1(View v) {
			btn_devName = (Button) v.findViewById(R.id.btn_devName);
			btn_time = (Button) v.findViewById(R.id.btn_time);
		}
	}

	/**
	 * Same cache for left_scene_item rows, which use the same button ids.
	 */
	private class Holder2 {
		private Button btn_devName;
		private Button btn_time;

		public Holder2(View v) {
			btn_devName = (Button) v.findViewById(R.id.btn_devName);
			btn_time = (Button) v.findViewById(R.id.btn_time);
		}
	}

}
