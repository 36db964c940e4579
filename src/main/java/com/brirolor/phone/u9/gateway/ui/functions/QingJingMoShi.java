/*
 * Drives a scene screen for a gateway: a spinner of gateways or equipment, a grid of the chosen
 * gateway's scenes and a horizontal list of saved scene linkages. Picking a listed device stores
 * it as "firstID" and sets Configs.controlMode: 1 for the web service, 2 for going through the
 * relay server on port 9888, and 3 for direct LAN UDP. After delays it then asks for the gateway
 * version and calls qjms_view to fetch scenes. UDP replies enter through the static onRecord, are
 * parsed in _onRecord and passed to dealSceneData or controlSceneData, and every UI change is
 * posted as a MyHandler message. Most shared state, such as mode, addresses, password and the
 * scene list, lives in static Configs fields.
 */
package com.brirolor.phone.u9.gateway.ui.functions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brirolor.phone.u9.gateway.R;
import com.brirolor.phone.u9.gateway.adapter.ConSceneAdapterLAN;
import com.brirolor.phone.u9.gateway.adapter.HorizontalListViewAdapter;
import com.brirolor.phone.u9.gateway.adapter.SceneAdapter;
import com.brirolor.phone.u9.gateway.config.Configs;
import com.brirolor.phone.u9.gateway.entity.ConditionInfo;
import com.brirolor.phone.u9.gateway.entity.DevInfo;
import com.brirolor.phone.u9.gateway.entity.Eq_CtrModelSence;
import com.brirolor.phone.u9.gateway.entity.Equipment;
import com.brirolor.phone.u9.gateway.entity.GatewayInfo;
import com.brirolor.phone.u9.gateway.entity.GatewayScene;
import com.brirolor.phone.u9.gateway.entity.Scene;
import com.brirolor.phone.u9.gateway.entity.SceneLinkage;
import com.brirolor.phone.u9.gateway.enums.Elec;
import com.brirolor.phone.u9.gateway.enums.Gateway;
import com.brirolor.phone.u9.gateway.enums.PackType;
import com.brirolor.phone.u9.gateway.enums.TermState;
import com.brirolor.phone.u9.gateway.service.UHomeServiceImpl;
import com.brirolor.phone.u9.gateway.ui.Main;
import com.brirolor.phone.u9.gateway.ui.api.IFunction;
import com.brirolor.phone.u9.gateway.videotalk.UDPProtocol;
import com.brirolor.protocol.udp.ReceiveData;
import com.brirolor.protocol.util.ByteConvert;
import com.brirolor.util.HorizontalListView;
import com.brirolor.util.PromptTool;
import com.brirolor.ws.WSHelper;
import com.brirolor.ws.WSHelper.WSCallBack;
import com.brirolor.ws.WSHelper.WSParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.ksoap2.serialization.SoapObject;

/**
 * The constructor stores itself in the static mInstance, so the static onRecord routes received
 * packets to the newest instance until release clears it.
 */
public class QingJingMoShi implements IFunction {

	/**
	 * Codes posted to MyHandler; handleMessage tells them apart only by these values, so each must
	 * stay distinct.
	 */
	private static final int MSG_SCENE = 10;
	private static final int MSG_TOAST = 20;
	private static final int MSG_CONTROL_SCENE = 30;
	private static final int MSG = 40;
	private static final int MSG_CONTROLSECENE = 60;
	private static final int MSG_TITLE = 50;
	private static final int MSG_SCENELINKAGES = 70;
	private static final int MSG_SUCCESS = 80;
	private static final int MSG_FAIL = 90;

	/**
	 * Only one of these adapters is on the grid at a time: MSG_SCENE builds SceneAdapter over web
	 * results or ConSceneAdapterLAN over the UDP-collected Configs.mScenes.
	 */
	private SceneAdapter sceneAdapter;
	private ConSceneAdapterLAN sceneAdapterLAN;

	private GridView gv_scene;

	private Spinner spinner_device;
	private MyHandler mHandler;
	/**
	 * Parsed from the "tag" property of a successful web scene search; list_scene is read from it.
	 */
	private Eq_CtrModelSence devallinfo;
	/**
	 * Web search result shown by SceneAdapter. It is set to null when a web search starts, so it
	 * stays null if the reply fails; grid clicks on the web path index into it by position.
	 */
	private List<Scene> list_scene;
	/**
	 * Preferences file "cfg"; its "firstID" key holds the last chosen device id, used to preselect
	 * the spinner and to pick the web search method.
	 */
	private SharedPreferences sp;

	private static QingJingMoShi mInstance;

	private HorizontalListView horizontalListView;

	/**
	 * Linkages shown in the horizontal list and sent on click; getSceneLinkageListSP replaces this
	 * reference with the deserialized list.
	 */
	private List<SceneLinkage> sceneLinkages;

	private HorizontalListViewAdapter hListViewAdapter;

	/**
	 * Milliseconds each TimeOutHandle sleeps before marking its tag as timed out.
	 */
	private final int RESPONSE_TIME = 12000;
	/**
	 * Zero-length array used only as a monitor, guarding timeOutThread and lastStates between
	 * getTag and the timer threads.
	 */
	private byte[] lock = new byte[0];
	private UDPProtocol udpProtocol = new UDPProtocol();
	/**
	 * Maps a request tag to the device passed to getTag; it is filled only when that argument is
	 * non-null, and each timer removes its own tag.
	 */
	private Map<Integer, DevInfo> lastStates = null;
	/**
	 * Device id for the web scene search, taken from the stored "firstID"; when empty,
	 * SearchFirstDevSceneMode is called with only the house key.
	 */
	private String devID = "";
	/**
	 * Version string from the last TP_ZNBOX version reply; comparing it with a fixed list sets
	 * Configs.isNew.
	 */
	private String Ver = "";

	private final String TAG = "ControlElect";
	/**
	 * 标记是否接收到全部情景包
	 */
	private boolean finishRecSecene;

	/**
	 * 接收情景的状态数组
	 */
	private boolean[] receiveSecenePacket;

	/**
	 * Scratch list reused by dealSceneData: it is cleared for each accepted packet, filled with
	 * that packet's records, then appended to Configs.mScenes.
	 */
	private List<ConditionInfo> mScenesInfo = new ArrayList<ConditionInfo>();

	private boolean ifDevC = false;

	/**
	 * Read by TimeOutHandle after its sleep; when true, the timer returns without removing its map
	 * entries or setting isTimeout.
	 */
	private boolean isEnd;

	/**
	 * Watchdog started by a linkage click; after 8 s it reports failure if the progress dialog is
	 * still up. The MSG_SUCCESS, MSG_FAIL, MSG_CONTROLSECENE and MSG_SCENELINKAGES handlers
	 * interrupt it, which sends it into its catch and skips the prompt.
	 */
	private Thread timeThread;
	
	/**
	 * mMain must be set first, because the preferences, the inflated layout and the views all come
	 * from it. The Handler is created here, so it binds to this thread's Looper and all
	 * handleMessage work runs on the thread that built the screen.
	 */
	public QingJingMoShi(Main main) {
		mMain = main;
		mInstance = this;
		sp = mMain.getSharedPreferences("cfg", Context.MODE_PRIVATE);
		mHandler = new MyHandler();
		lloCurLayout = (LinearLayout) mMain.inflate(R.layout.scene_view);
		spinner_device = (Spinner) lloCurLayout.findViewById(R.id.spinner_device);

		gv_scene = (GridView) lloCurLayout.findViewById(R.id.gv_sence);

		horizontalListView = (HorizontalListView) lloCurLayout.findViewById(R.id.horizon_listview);

		// A linkage click shows the progress prompt, then a background thread waits 3 s and sends
		// every scene of the clicked linkage. It uses direct UDP when the scene's gateway code
		// matches a locally compared gateway, otherwise the web service.
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				mMain.showPrompt(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				new Thread() {
					@Override
					public void run() {
						try {
							sleep(3000);
							// With no linkages loaded nothing is sent, and only the watchdog
							// reports.
							if (sceneLinkages != null && sceneLinkages.size() > 0) {
								SceneLinkage sceneLinkage = sceneLinkages.get(position);

								if (sceneLinkage.getGatewayScenes() != null && sceneLinkage.getGatewayScenes().size() > 0) {
									final List<GatewayScene> scenes = sceneLinkage.getGatewayScenes();
									for (int i = 0; i < scenes.size(); i++) {
										if (scenes.get(i).getGatewaySceneId() != 0) {
											boolean both = false;
											// The loop continues after a match; one matching local
											// gateway is enough to choose UDP.
											if (Configs.compareLocalGatewayInfos != null && Configs.compareLocalGatewayInfos.size() > 0) {
												for (GatewayInfo gatewayInfo : Configs.compareLocalGatewayInfos) {
													if (gatewayInfo.getGatewayID().equals(scenes.get(i).getGatewayCode())) {
														both = true;
													}
												}
											}
											if (both) {
												udpContolScene(scenes.get(i));
											} else {
												webContolScene(scenes.get(i));
											}
										}
									}
								} else {
									mMain.sendHandlerPrompt(R.string.qing_jing_lian_dong_lei_biao_bu_neng_wei_kong);
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// Each click replaces timeThread; a watchdog from an earlier click that is still
				// sleeping keeps its own 8 s timer.
				timeThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(8000);
							if (mMain.progressDialog != null && mMain.progressDialog.isShowing()) {
								mMain.sendHandlerPrompt(R.string.kong_zhi_shi_bai);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				timeThread.start();
			}
		});

		// Must exist before the loader thread starts, because getSceneLinkageListSP calls clear()
		// on it before reading.
		sceneLinkages = new ArrayList<SceneLinkage>();

		new Thread() {
			@Override
			public void run() {
				getSceneLinkageListSP();
			}
		}.start();

		// Logged in with a cached equipment list, the spinner is filled now; with none,
		// getequipment fetches it and its MSG reply calls setDeviceList. Logged out, setDeviceList
		// uses the stored local gateways.
		if (Configs.isLogin) {
			if (Configs.list_equipment != null && Configs.list_equipment.size() != 0) {
				setDeviceList();
			} else {
				getequipment();
			}
		} else {
			setDeviceList();
		}

	}

	/**
	 * Web path for one linkage scene: after 3 s it calls ControlSence with the house key, scene id
	 * and gateway code. A true "isOk" posts MSG_SUCCESS and a false one posts MSG_FAIL; a null
	 * reply posts nothing, leaving the watchdog to report.
	 */
	private void webContolScene(final GatewayScene gatewayScene) {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);

					Map<String, Object> params = new HashMap<>();
					params.put("houseKey", Configs.houseInfo.getHouseKey());
					params.put("senceID ", gatewayScene.getGatewaySceneId());
					params.put("devID", gatewayScene.getGatewayCode());
					WSParams ps = new WSParams("http://www.gateway.example/", "ControlSence", Configs.wsUrl, params);
					WSHelper.callWS(ps, new WSCallBack() {
						@Override
						public void callBack(Object obj) {
							if (obj != null) {
								SoapObject soapObj = (SoapObject) obj;
								// parseBoolean is true only for the text "true" in any letter
								// case; anything else, including null, counts as failure.
								boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
								String msg = soapObj.getPropertyAsString("message");

								if (isSuccess) {
									mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
								} else {
									mHandler.obtainMessage(MSG_FAIL).sendToTarget();
								}
							}
						}
					});

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Direct UDP path for one linkage scene: the open-scene packet uses that scene's own gateway
	 * password and id and goes to its IP on Configs.gPort. getTag starts a 12 s timer for the tag
	 * carried in the packet.
	 */
	private void udpContolScene(GatewayScene gatewayScene) {
		UHomeServiceImpl.sendUDPData(gatewayScene.getGatewayIp(), Configs.gPort, udpProtocol.openScene(gatewayScene.getGatewayPwd(), gatewayScene.getGatewaySceneId(), getTag(null)));
	}

	/**
	 * Restores saved linkages: the "scenelinkagelistKEY" string in the "scenelinkagelist"
	 * preferences is Base64-decoded and read with Java serialization as a List<SceneLinkage>. Any
	 * stream or class error is printed, and the list keeps what it held before.
	 */
	@SuppressWarnings("unchecked")
	public void getSceneLinkageListSP() {
		SharedPreferences sp = mMain.getSharedPreferences("scenelinkagelist", Context.MODE_PRIVATE);
		String productBase64 = sp.getString("scenelinkagelistKEY", "");

		if (null != productBase64) {
			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());

			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream bis;
			try {
				bis = new ObjectInputStream(bais);
				try {
					// 返回产生的对象
					sceneLinkages.clear();
					// The field now points at a new list rather than the one any adapter holds;
					// MSG_SCENELINKAGES builds a fresh adapter over it on the handler thread.
					sceneLinkages = (List<SceneLinkage>) bis.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			sceneLinkages.clear();
		}

		// Posted on every path, failures included, so the horizontal list always gets an adapter.
		mHandler.obtainMessage(MSG_SCENELINKAGES).sendToTarget();
	}

	private LinearLayout lloCurLayout;
	private Main mMain;

	@Override
	public View getView() {
		return lloCurLayout;
	}

	@Override
	public int getParentType() {
		return 101;
	}

	@Override
	public int getFunctionType() {
		return 104;
	}

	@Override
	public void release() {
		// The static pointer is cleared only if it still refers to this object, so releasing an
		// older instance leaves a newer one receiving packets.
		if (mInstance == this) {
			mInstance = null;
		}
	}

	/**
	 * Main calls back here because hasCallback returns true; the spinner is rebuilt from the
	 * current Configs lists.
	 */
	@Override
	public void callBack(Bundle data) {
		setDeviceList();
	}

	@Override
	public boolean hasCallback() {
		return true;
	}

	@Override
	public String getTitle() {
		return mMain.getString(R.string.qing_jing_mo_shi);
	}

	/**
	 * Issues a tag from UDPProtocol.getId and starts a TimeOutHandle registered under it in
	 * timeOutThread, creating the map on first use. A non-null device is kept in lastStates under
	 * the same tag. Both entries are removed only by that timer, when its 12 s run out.
	 */
	@SuppressLint("UseSparseArrays")
	private int getTag(DevInfo dev) {
		int tag = UDPProtocol.getId();
		synchronized (lock) {
			if (timeOutThread == null)
				timeOutThread = new HashMap<Integer, TimeOutHandle>();
			TimeOutHandle t = new TimeOutHandle(tag);
			timeOutThread.put(tag, t);
			t.start();
			if (dev != null) {
				if (lastStates == null)
					lastStates = new HashMap<Integer, DevInfo>();
				lastStates.put(tag, dev);
			}
		}
		return tag;
	}

	// 清理数据
	private void clearData() {
		// With the array gone, dealSceneData sizes a new one from the packet count in the next
		// reply, so flags from an earlier search are not counted.
		receiveSecenePacket = null;
		finishRecSecene = false;
		// A new list, so the replies fill one that no adapter shows until MSG_SCENE builds one
		// over it on the UI thread.
		Configs.mScenes = new ArrayList<ConditionInfo>();
	}

	/**
	 * Fetches the scene list for the current mode, then installs the grid click listener. There
	 * are three paths. A web search runs when logged in and the mode is 1, or 2 with an old
	 * gateway. A UDP request goes through the relay server when logged in with a new gateway in
	 * mode 2. Direct UDP to Configs.gAddress is used otherwise, including every logged-out case.
	 */
	public void qjms_view() {
		clearData();
		if (Configs.isLogin) {
			// 如果是登录情况下，并且是外网控制由WEB服务器转发包时，走WEB服务器
			if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
				if (Configs.controlMode == 1) {
					devID = sp.getString("firstID", "");
				} else {
					devID = sp.getString("firstID", "");
				}
				String methodName;
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("houseKey", Configs.houseInfo.getHouseKey());
				if (!devID.equals("")) {
					params.put("devID", devID);
					methodName = "SearchSceneMode";
				} else {
					methodName = "SearchFirstDevSceneMode";
				}
				list_scene = null;
				WSParams ps = new WSParams("http://www.gateway.example/", methodName, Configs.wsUrl, params);
				WSHelper.callWS(ps, new WSCallBack() {
					@Override
					public void callBack(Object obj) {
						if (obj != null) {
							SoapObject soapObj = (SoapObject) obj;
							boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
							String msg = soapObj.getPropertyAsString("message");
							if (isSuccess) {
								try {
									// MSG_SCENE is posted on success, on a parse error and on a
									// failed reply alike, so the grid is always rebuilt.
									// list_scene stays null if parsing failed before it was set.
									SoapObject soapobj = (SoapObject) soapObj.getProperty("tag");
									devallinfo = new Eq_CtrModelSence(soapobj);
									list_scene = devallinfo.getCurListScene();
									mHandler.obtainMessage(MSG_SCENE).sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
									mHandler.obtainMessage(MSG_SCENE).sendToTarget();
								}
							} else {
								mHandler.obtainMessage(MSG_SCENE).sendToTarget();
								// One particular server message is swapped for a general failure
								// string before it is shown.
								if (msg.equals(Main.instance.getResources().getString(R.string.jie_shou_de_shu_ju_))) {
									msg = Main.instance.getResources().getString(R.string.huo_qu_shi_bai);
								}
								mMain.sendHandlerPrompt(msg);
							}
							mMain.hidePrompt();
						} else {
							mHandler.obtainMessage(MSG_SCENE).sendToTarget();
							mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
						}
					}
				});

			}// 如果网关为新网关或者本地控制直接发包
			else if (Configs.isNew && Configs.controlMode == 2) {
				System.out.println("转发发送搜索情景包");
				// The relayed packet carries the gateway's public address and port, learned from a
				// TP_GETUSERIP reply, and is sent to the relay server rather than to the gateway.
				UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.getSceneList(Configs.targetIP, Configs.targetPort, Configs.gPassword, 0, getTag(null)));
				// One second later, if this screen is still current and no scene has arrived,
				// MSG_TITLE shows its prompt. Later replies still fill Configs.mScenes and are
				// shown once all packets are in.
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(1000);
							if (Main.instance.mCurentFunction.getFunctionType() == 104) {
								if (Configs.mScenes == null || Configs.mScenes.size() == 0) {
									mHandler.obtainMessage(MSG_TITLE).sendToTarget();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				System.out.println("发送搜索情景包");
				UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getSceneList(Configs.gPassword, 0, getTag(null)));
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(1000);
							if (Main.instance.mCurentFunction.getFunctionType() == 104) {
								if (Configs.mScenes == null || Configs.mScenes.size() == 0) {
									mHandler.obtainMessage(MSG_TITLE).sendToTarget();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}

		} else {
			System.out.println("发送搜索情景包");
			UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getSceneList(Configs.gPassword, 0, getTag(null)));
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(1000);
						if (Main.instance.mCurentFunction.getFunctionType() == 104) {
							if (Configs.mScenes == null || Configs.mScenes.size() == 0) {
								mHandler.obtainMessage(MSG_TITLE).sendToTarget();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}

		// The listener is replaced on every search. After 3 s a click calls ControlSence for
		// list_scene[position] on the web path, or sends open-scene UDP for
		// Configs.mScenes[position]. The positions match because MSG_SCENE put the same list on
		// the grid.
		gv_scene.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				mMain.showPrompt(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				if (Configs.isLogin) {
					if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {

						new Thread() {
							@Override
							public void run() {
								try {
									sleep(3000);

									Map<String, Object> params = new HashMap<String, Object>();
									params.put("houseKey", Configs.houseInfo.getHouseKey());
									params.put("senceID ", list_scene.get(position).getSceneID());
									params.put("devID", list_scene.get(position).getSceneDevID());
									WSParams ps = new WSParams("http://www.gateway.example/", "ControlSence", Configs.wsUrl, params);
									WSHelper.callWS(ps, new WSCallBack() {
										@Override
										public void callBack(Object obj) {
											if (obj != null) {
												SoapObject soapObj = (SoapObject) obj;
												boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
												System.out.println(isSuccess);
												String msg = soapObj.getPropertyAsString("message");
												// Success posts MSG_CONTROL_SCENE; a failed reply
												// shows the server's own message.
												if (isSuccess) {
													mHandler.obtainMessage(MSG_CONTROL_SCENE).sendToTarget();
												} else {
													mMain.sendHandlerPrompt(msg);
												}
											} else {
												mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
											}
											mMain.hidePrompt();
										}
									});
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					} else {
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(3000);
									// Mode 2 goes through the relay with the gateway's public
									// address and mode 3 goes straight to the gateway; any other
									// mode sends nothing but still closes the prompt.
									if (Configs.controlMode == 2) {
										UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888,
												udpProtocol.openScene(Configs.targetIP, Configs.targetPort, Configs.gPassword, Configs.mScenes.get(position).getSceneId(), getTag(null)));
									} else if (Configs.controlMode == 3) {
										UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.openScene(Configs.gPassword, Configs.mScenes.get(position).getSceneId(), getTag(null)));
									}
									// This class's hidePrompt closes the dialog 5 s later whether
									// or not a control reply arrives; MSG_CONTROLSECENE may show
									// the result before that.
									hidePrompt();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}

				} else {
					// Logged out, the packet always goes directly to Configs.gAddress.
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(3000);
								UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.openScene(Configs.gPassword, Configs.mScenes.get(position).getSceneId(), getTag(null)));
								hidePrompt();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

			}
		});

	}

	/**
	 * Static entry point for received UDP data; packets are dropped while no instance is
	 * registered.
	 */
	public static void onRecord(ReceiveData recData) {
		if (mInstance != null) {
			mInstance._onRecord(recData);
		}
	}

	/**
	 * A TP_GETUSERIP reply is checked on the raw packet in every mode. Scene-list, scene-control
	 * and version replies are then parsed by mode. Mode 2 first strips the 20-byte relay header,
	 * mode 3 reads the packet as is, and mode 1 ignores the rest. Type sits at offset 8, tag at 12
	 * and command at 16.
	 */
	public void _onRecord(ReceiveData recData) {
		System.out.println("Configs.controlMode---->:" + Configs.controlMode);

		byte[] buff = recData.getData();

		if (ByteConvert.getInt(buff, 8) == PackType.TP_GETUSERIP.getValue()) {
			try {
				int devState = ByteConvert.getInt(buff, 32);
				// Only an online state updates the target. Bytes 24-27 form the IPv4 address and
				// the int at 28 is the port; both become the inner destination of later relayed
				// packets.
				if (devState == TermState.TERM_ONLINE.getValue()) {
					byte[] ipByte = new byte[4];
					System.arraycopy(buff, 24, ipByte, 0, 4);
					InetAddress netAddress = InetAddress.getByAddress(ipByte);
					Configs.targetIP = netAddress.getHostAddress();
					Configs.targetPort = ByteConvert.getInt(buff, 28);
					System.out.println("ip为-->" + Configs.targetIP + "端口为-->" + Configs.targetPort + "是否在线：" + ByteConvert.getInt(buff, 32));
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

		}

		if (Configs.controlMode == 2) {
			// 转发包前 20 字节为转发头
			if (buff.length < 20) {
				return;
			}
			// A 100-byte relayed packet yields an 80-byte inner packet copied from offset 20, so
			// the offsets below match the mode 3 layout.
			byte[] buffDDNS = new byte[buff.length - 20];
			System.arraycopy(buff, 20, buffDDNS, 0, buffDDNS.length);

			int type = ByteConvert.getInt(buffDDNS, 8);
			int cmd = ByteConvert.getInt(buffDDNS, 16);
			final int tag = ByteConvert.getInt(buffDDNS, 12);
			if (type == PackType.TP_ELECTRIC.getValue()) {
				if (cmd == Elec.ElEC_RETSCENCE.getValue()) {
					dealSceneData(buffDDNS, tag);
				} else if (cmd == Elec.ELEC_RETACTISCENE.getValue()) {
					controlSceneData(buffDDNS);
				}
			} else if (type == PackType.TP_ZNBOX.getValue()) {
				// Version replies carry their command at offset 12, not at 16 like electric
				// replies.
				int verCmd = ByteConvert.getInt(buffDDNS, 12);
				if (verCmd == Gateway.CMD_ZNBOX_VER_REP.getValue()) {
					System.out.println("收到版本号包");
					Configs.IRstate = ByteConvert.getInt(buffDDNS, 52);
					Configs.IRpower = ByteConvert.getInt(buffDDNS, 60);
					System.out.println("Configs.IRstate:" + Configs.IRstate);
					System.out.println("Configs.IRpower:" + Configs.IRpower);
					try {
						// The version is 32 GBK bytes from offset 16, trimmed; two ints at 52 and
						// 60 were read into Configs.IRstate and Configs.IRpower just above.
						Ver = new String(buffDDNS, 16, 32, "GBK").trim();

						// Only the listed strings mark the gateway as old; any other version sets
						// isNew. In mode 2, isNew chooses between the web path and relayed UDP.
						if ("TC-U9WG-B-G10-HW-V10".equals(Ver) || "TC-U9WG-B-V10".equals(Ver) || "TC-U9WG-B-CZ-G10-V10".equals(Ver) || "TC-U9WG-B-HW-V10".equals(Ver) || "TC-U9WG-B-G10-HW-V11".equals(Ver)
								|| "TC-U9WG-B-V11".equals(Ver) || "TC-U9WG-B-CZ-G10-V11".equals(Ver) || "TC-U9WG-B-HW-V11".equals(Ver) || "TC-U9WG-B-CZ-V11".equals(Ver)) {
							Configs.isNew = false;
						} else {
							Configs.isNew = true;
						}

						System.out.println("程序版本号:-->" + Ver);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else if (Configs.controlMode == 3) {
			final int type = ByteConvert.getInt(buff, 8);
			final int cmd = ByteConvert.getInt(buff, 16);
			final int tag = ByteConvert.getInt(buff, 12);
			if (type == PackType.TP_ELECTRIC.getValue()) {
				if (cmd == Elec.ElEC_RETSCENCE.getValue()) {
					dealSceneData(buff, tag);
				} else if (cmd == Elec.ELEC_RETACTISCENE.getValue()) {
					controlSceneData(buff);
				}
			} else if (type == PackType.TP_ZNBOX.getValue()) {
				int verCmd = ByteConvert.getInt(buff, 12);
				if (verCmd == Gateway.CMD_ZNBOX_VER_REP.getValue()) {
					System.out.println("收到版本号包");
					Configs.IRstate = ByteConvert.getInt(buff, 52);
					Configs.IRpower = ByteConvert.getInt(buff, 60);
					System.out.println("Configs.IRstate:" + Configs.IRstate);
					System.out.println("Configs.IRpower:" + Configs.IRpower);
					try {
						Ver = new String(buff, 16, 32, "GBK").trim();

						if ("TC-U9WG-B-G10-HW-V10".equals(Ver) || "TC-U9WG-B-V10".equals(Ver) || "TC-U9WG-B-CZ-G10-V10".equals(Ver) || "TC-U9WG-B-HW-V10".equals(Ver) || "TC-U9WG-B-G10-HW-V11".equals(Ver)
								|| "TC-U9WG-B-V11".equals(Ver) || "TC-U9WG-B-CZ-G10-V11".equals(Ver) || "TC-U9WG-B-HW-V11".equals(Ver) || "TC-U9WG-B-CZ-V11".equals(Ver)) {
							Configs.isNew = false;
						} else {
							Configs.isNew = true;
						}

						System.out.println("程序版本号:-->" + Ver);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Logged in, entries are equipment of type 3 or 4, labelled by getEquipmentTerminal and
	 * identified by getEquipmentName. Logged out, entries come from Configs.spGatewayInfos, but
	 * only when Configs.compareLocalGatewayInfos is non-empty. With no entries a one-item
	 * placeholder is shown and deviceID stays empty. The entry matching the stored "firstID" is
	 * preselected; if several match, the last wins.
	 */
	private void setDeviceList() {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final List<String> deviceID = new ArrayList<String>();

		String[] wuSceneDevice = { mMain.getResources().getString(R.string.zan_wu_she_bei) };
		final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(mMain, android.R.layout.simple_spinner_item, wuSceneDevice);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		if (Configs.isLogin) {
			if (Configs.list_equipment == null || Configs.list_equipment.size() == 0) {
				spinner_device.setAdapter(adapter2);
			} else {
				for (int i = 0; i < Configs.list_equipment.size(); i++) {
					if (Configs.list_equipment.get(i).getEquipmentTypeID() == 4 || Configs.list_equipment.get(i).getEquipmentTypeID() == 3) {
						// 电器设备
						adapter.add(Configs.list_equipment.get(i).getEquipmentTerminal());
						deviceID.add(Configs.list_equipment.get(i).getEquipmentName());
					}
				}
				if (deviceID.size() == 0) {
					spinner_device.setAdapter(adapter2);
				} else {
					spinner_device.setAdapter(adapter);
					for (int i = 0; i < deviceID.size(); i++) {
						if (sp.getString("firstID", "").equals(deviceID.get(i))) {
							spinner_device.setSelection(i);
						}
					}
				}
			}
		} else {
			if (Configs.compareLocalGatewayInfos != null && Configs.compareLocalGatewayInfos.size() > 0) {
				for (int i = 0; i < Configs.spGatewayInfos.size(); i++) {
					adapter.add(Configs.spGatewayInfos.get(i).getGatewayName());
					deviceID.add(Configs.spGatewayInfos.get(i).getGatewayID());
				}
				if (deviceID.size() == 0) {
					spinner_device.setAdapter(adapter2);
				} else {
					spinner_device.setAdapter(adapter);
					for (int i = 0; i < deviceID.size(); i++) {
						if (sp.getString("firstID", "").equals(deviceID.get(i))) {
							spinner_device.setSelection(i);
						}
					}
				}
			} else {
				spinner_device.setAdapter(adapter2);
			}

		}
		// Runs on each choice, including the first selection the Spinner reports after layout.
		// Logged in, the relay host is resolved and asked for the gateway's public address. A
		// gateway seen on the LAN gets mode 3; otherwise type-3 equipment gets mode 1 and anything
		// else mode 2. Logged out, it is always mode 3.
		spinner_device.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

				mMain.showPrompt(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				if (deviceID.size() > 0) {
					SharedPreferences.Editor editor = sp.edit();

					// Scenes are cleared only when the choice differs from the stored one.
					if (!deviceID.get(position).equals(sp.getString("firstID", ""))) {
						if (Configs.mScenes == null) {
							Configs.mScenes = new ArrayList<ConditionInfo>();
						} else {
							Configs.mScenes.clear();
						}
					}
					System.out.println(deviceID.get(position) + "firstID");
					editor.putString("firstID", deviceID.get(position));
					editor.commit();
					if (Configs.isLogin) {
						final String ddnsString = "www.gateway.example";
						// Reset here and set again by the resolver thread; getDevVersionForward
						// and qjms_view read it only after their delays.
						Configs.ddnsIp = null;
						new Thread() {
							@Override
							public void run() {
						try {
							Configs.ddnsIp = InetAddress.getByName(ddnsString).getHostAddress();
							System.out.println("解析的域名ip为：----》" + Configs.ddnsIp);
							UDPProtocol udpProtocol = new UDPProtocol();
							System.out.println("sendDDNSUDP-->ip:-->" + Configs.ddnsIp + "devId:-->" + deviceID.get(position));
							// Cleared before the query, so these fields hold this gateway's answer
							// only once _onRecord handles its TP_GETUSERIP reply.
							Configs.targetIP = null;
							Configs.targetPort = 0;
							UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.queryTerminal(deviceID.get(position)));

						} catch (UnknownHostException e) {
							e.printStackTrace();
						}
							}
						}.start();

						if (Configs.udpGatewayInfos.size() > 0) {
							boolean isBoth = false;
							for (GatewayInfo gatewayInfo : Configs.udpGatewayInfos) {
								System.out.println("ControlElect" + "-->" + "GatewayID" + gatewayInfo.getGatewayID());
								// No break: if the id appears more than once, the last matching IP
								// wins.
								if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
									Configs.gAddress = gatewayInfo.getGatewayIP();
									isBoth = true;
								}
							}

							if (isBoth) {
								// The LAN address came from udpGatewayInfos, but id, password and
								// name come from the web-listed gateway with the same id.
								for (GatewayInfo gatewayInfo : Configs.webGatewayInfos) {
									System.out.println("ControlElect" + "-->" + "GatewayID" + gatewayInfo.getGatewayID());
									if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
										Configs.devID = gatewayInfo.getGatewayID();
										Configs.gPassword = gatewayInfo.getGatewayPW();
										Configs.gName = gatewayInfo.getGatewayName();
									}
								}

								Configs.controlMode = 3;
								new Thread() {
									@Override
									public void run() {
										try {
											// The version query goes out after about 0.5 s, and
											// serach adds 1.5 s, so qjms_view runs about 2 s after
											// the choice.
											sleep(500);
											Configs.isNew = false;
											getDevVersionForLoal();
											serach();
											System.out.println("ControlElect" + "-->" + "直接局域网控制");
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();
								// Returning here skips the mode 1 or 2 choice below.
								return;
							}

							// ifDevC is set when the chosen equipment has type 3.
							// That selects web-only mode 1; anything else uses relay mode 2.
							ifDevC = false;
							for (Equipment equipment : Configs.list_equipment) {
								if (deviceID.get(position).equals(equipment.getEquipmentName()))
									if (equipment.getEquipmentTypeID() == 3) {
										ifDevC = true;
									}
							}

							if (ifDevC) {
								Configs.controlMode = 1;
								serach();
								System.out.println("ControlElect" + "-->" + "外网控制");
							} else {
								Configs.controlMode = 2;
								for (GatewayInfo gatewayInfo : Configs.webGatewayInfos) {
									System.out.println("ControlElect" + "-->" + "GatewayID" + gatewayInfo.getGatewayID());
									if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
										Configs.devID = gatewayInfo.getGatewayID();
										Configs.gPassword = gatewayInfo.getGatewayPW();
										Configs.gName = gatewayInfo.getGatewayName();
									}
								}
								// isNew is forced false first, so qjms_view takes the web path
								// unless a version reply sets isNew before it runs. Timeline: this
								// thread wakes at 1 s, the relayed version query leaves at about
								// 1.5 s and qjms_view starts at about 2.5 s.
								new Thread() {
									@Override
									public void run() {
										try {
											sleep(1000);
											Configs.isNew = false;
											getDevVersionForward();
											serach();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();
							}
						} else {
							// Same choice as above when no gateway was found on the LAN.
							ifDevC = false;
							for (Equipment equipment : Configs.list_equipment) {
								if (deviceID.get(position).equals(equipment.getEquipmentName()))
									if (equipment.getEquipmentTypeID() == 3) {
										ifDevC = true;
									}
							}

							if (ifDevC) {
								Configs.controlMode = 1;
								serach();
								System.out.println("ControlElect" + "-->" + "直接外网控制");
							} else {
								Configs.controlMode = 2;
								for (GatewayInfo gatewayInfo : Configs.webGatewayInfos) {
									System.out.println("ControlElect" + "-->" + "GatewayID" + gatewayInfo.getGatewayID());
									if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
										Configs.devID = gatewayInfo.getGatewayID();
										Configs.gPassword = gatewayInfo.getGatewayPW();
										Configs.gName = gatewayInfo.getGatewayName();
									}
								}
								new Thread() {
									@Override
									public void run() {
										try {
											sleep(1000);
											Configs.isNew = false;
											getDevVersionForward();
											serach();
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}.start();
							}
						}
					} else {
						// Logged out, the selected stored gateway supplies address, id, password
						// and name for direct UDP.
						Configs.controlMode = 3;

						for (GatewayInfo gatewayInfo : Configs.spGatewayInfos) {
							System.out.println("ControlElect" + "-->" + "直接局域网控制" + "-->" + "GatewayID" + gatewayInfo.getGatewayID());
							if (deviceID.get(position).equals(gatewayInfo.getGatewayID())) {
								Configs.gAddress = gatewayInfo.getGatewayIP();
								Configs.devID = gatewayInfo.getGatewayID();
								Configs.gPassword = gatewayInfo.getGatewayPW();
								Configs.gName = gatewayInfo.getGatewayName();
							}
						}
						new Thread() {
							@Override
							public void run() {
								try {
									sleep(500);
									Configs.isNew = false;
									getDevVersionForLoal();
									serach();
									System.out.println("ControlElect" + "-->" + "直接局域网控制");
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}.start();
					}

				} else {
					// No listed devices: mode 1 is set and a search still runs.
					Configs.controlMode = 1;
					serach();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * On success the shared Configs.list_equipment is emptied and refilled in place, then MSG
	 * rebuilds the spinner. A failed or null reply changes nothing.
	 */
	private void getequipment() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("houseKey", Configs.houseInfo.getHouseKey());
		WSParams ps = new WSParams("http://www.gateway.example/", "SearchEquipment", Configs.wsUrl, params);
		WSHelper.callWS(ps, new WSCallBack() {
			@Override
			public void callBack(Object obj) {
				if (obj != null) {
					SoapObject soapObj = (SoapObject) obj;
					boolean isSuccess = Boolean.parseBoolean(soapObj.getPropertyAsString("isOk"));
					String msg = soapObj.getPropertyAsString("message");
					if (isSuccess) {
						SoapObject soapobj_equipment = (SoapObject) soapObj.getProperty("tag");
						Configs.list_equipment.clear();
						List<Equipment> equipments = getequipmentInfo2(soapobj_equipment);
						if (equipments != null) {
							Configs.list_equipment.addAll(equipments);
						}
						mHandler.obtainMessage(MSG).sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * Children that fail to parse are printed and skipped. Returns null rather than an empty list
	 * when the input is null or has no children, which getequipment checks.
	 */
	public List<Equipment> getequipmentInfo2(SoapObject quipmentInfos) {
		List<Equipment> list = null;
		if (quipmentInfos != null) {
			int count = quipmentInfos.getPropertyCount();
			if (count > 0) {
				list = new ArrayList<Equipment>();
				for (int i = 0; i < count; i++) {
					try {
						SoapObject sobj = (SoapObject) quipmentInfos.getProperty(i);
						list.add(new Equipment(sobj));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		return list;
	}

	/**
	 * Sends the version query for Configs.devID straight to the gateway; the TP_ZNBOX reply is
	 * handled by _onRecord in mode 3.
	 */
	public void getDevVersionForLoal() {
		new Thread() {
			@Override
			public void run() {
				try {
					System.out.println("getDevVersionForLoal" + "-->" + "通过局域网发包获取网关版本");
					UDPProtocol udpProtocol = new UDPProtocol();
					UHomeServiceImpl.sendUDPData(Configs.gAddress, Configs.gPort, udpProtocol.getVer(Configs.devID));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * After 500 ms, sends the version query through the relay with the public address and port
	 * last set from a TP_GETUSERIP reply.
	 */
	public void getDevVersionForward() {
		new Thread() {
			@Override
			public void run() {
				try {

					sleep(500);
					System.out.println("getDevVersionForLoal" + "-->" + "通过转发发包获取网关版本");
					System.out.println("getDevVersionForward" + "-->" + "Configs.ddnsIp:-->" + Configs.ddnsIp);
					System.out.println("getDevVersionForward" + "-->" + " Configs.targetIP:-->" + Configs.targetIP);
					System.out.println("getDevVersionForward" + "-->" + "Configs.targetPort:-->" + Configs.targetPort);
					UDPProtocol udpProtocol = new UDPProtocol();
					UHomeServiceImpl.sendUDPData(Configs.ddnsIp, 9888, udpProtocol.getVer(Configs.targetIP, Configs.targetPort, Configs.devID));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Every search waits 1.5 s on a new thread, so qjms_view and its network calls run off the UI
	 * thread.
	 */
	public void serach() {
		new Thread() {
			@Override
			public void run() {

				try {
					sleep(1500);
					qjms_view();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 接收场景包的数据
	 * 
	 * @param receiveData
	 */
	private synchronized void dealSceneData(byte[] receiveData, int tag) {
		System.out.println("收到情景回包");
		if (receiveData == null || receiveData.length < 28) {
			return;
		}
		short packetCnt = ByteConvert.getShort(receiveData[20], receiveData[21]);
		short packetIdx = ByteConvert.getShort(receiveData[22], receiveData[23]);
		int sceneCnt = ByteConvert.getInt(receiveData, 24);
		Log.v(TAG, "packetCnt=" + packetCnt + " packetIdx=" + packetIdx + " sceneCnt=" + sceneCnt);
		// A reply with zero scenes or zero packets is ignored, leaving MSG_TITLE's check to
		// report.
		if (sceneCnt > 0 && packetCnt > 0) {

			if (packetIdx < 1 || packetIdx > packetCnt) {
				return;
			}
			if (receiveSecenePacket == null) {
				// Sized by the first accepted packet of a search; later packets are checked
				// against this length and cannot grow it.
				receiveSecenePacket = new boolean[packetCnt];
			}
			// Duplicates return here, so a repeated packet neither adds scenes twice nor reposts
			// MSG_SCENE.
			if (packetIdx > receiveSecenePacket.length || receiveSecenePacket[packetIdx - 1]) {
				return;
			}
			receiveSecenePacket[packetIdx - 1] = true;
			mScenesInfo.clear();

			// Bounded by both the stated count and the bytes present: a 128-byte packet claiming 7
			// scenes reads min(7, (128-28)/20 = 5) = 5 records.
			int sceneLimit = Math.min(sceneCnt, (receiveData.length - 28) / 20);
			for (int i = 0; i < sceneLimit; i++) {
				try {
					ConditionInfo cond = new ConditionInfo();
					cond.setSceneId(ByteConvert.getInt(receiveData, i * 20 + 28));
					cond.setSceneName(new String(receiveData, i * 20 + 32, 16, "GBK").trim());
					System.out.println("-----------情景模式---------------" + cond.getSceneName());
					mScenesInfo.add(cond);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Configs.mScenes must already exist. clearData, called at the start of qjms_view,
			// gives it a new list before any request goes out.
			Configs.mScenes.addAll(mScenesInfo);

			receiveSecenePacket[packetIdx - 1] = true;

			// With packetCnt 3 and indices 1 and 3 received, the loop stops at the second flag and
			// finish stays false.
			boolean finish = true;
			for (boolean flag : receiveSecenePacket) {
				if (!flag) {
					finish = flag;
					break;
				}
			}
			finishRecSecene = finish;
			if (finishRecSecene) {
				mHandler.obtainMessage(MSG_SCENE).sendToTarget();

			}

			return;
		}
	}

	/**
	 * 处理情景控制回包，把状态交给界面线程
	 * 
	 * @param receiveData
	 */
	private synchronized void controlSceneData(byte[] receiveData) {
		System.out.println("收到情景控制包");
		int status = ByteConvert.getInt(receiveData, 20);

		mHandler.obtainMessage(MSG_CONTROLSECENE, status).sendToTarget();
	}

	/**
	 * Background threads and network callbacks post here instead of touching views themselves.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sent by getequipment after the equipment list was refreshed.
			case MSG: {
				setDeviceList();
			}
				break;

			case MSG_SCENELINKAGES: {
				if (timeThread != null && timeThread.isAlive()) {
					timeThread.interrupt();
					timeThread = null;
				}
				hListViewAdapter = new HorizontalListViewAdapter(mMain, sceneLinkages);
				horizontalListView.setAdapter(hListViewAdapter);
			}
				break;

			// Web results in list_scene are shown where qjms_view fetched them (a not-new gateway
			// in mode 2, or mode 1). Every other case shows the UDP-collected Configs.mScenes.
			case MSG_SCENE: {
				mMain.hidePrompt();
				if (!Configs.isNew && Configs.controlMode == 2 || Configs.controlMode == 1) {
					sceneAdapter = new SceneAdapter(mMain);
					sceneAdapter.setList(list_scene);
					gv_scene.setAdapter(sceneAdapter);
				} else {
					sceneAdapterLAN = new ConSceneAdapterLAN(mMain);
					sceneAdapterLAN.setList(Configs.mScenes);
					gv_scene.setAdapter(sceneAdapterLAN);
				}
			}
				break;
			case MSG_TOAST: {
				// Expects a String in obj.
				String message = (String) msg.obj;
				PromptTool.showToast(message);
			}
				break;

			case MSG_CONTROL_SCENE: {
				// Sent by the grid's web control path after a true "isOk".
				mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
			}
				break;
			case MSG_TITLE: {
				// Posted by qjms_view's one-second check when no scene has arrived.
				mMain.sendHandlerPrompt(R.string.huo_qu_bu_dao_qing_jing);
			}
				break;
			case MSG_CONTROLSECENE: {
				if (timeThread != null && timeThread.isAlive()) {
					timeThread.interrupt();
					timeThread = null;
				}

				mMain.hidePrompt();

				// Boxed Integer posted by controlSceneData.
				int controlSceneStatus = (Integer) msg.obj;
				if (controlSceneStatus == 0) {
					mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
				} else if (controlSceneStatus == -1) {
					mMain.sendHandlerPrompt(R.string.mi_ma_cuo_wu);
				} else if (controlSceneStatus == -2) {
					mMain.sendHandlerPrompt(mMain.getResources().getString(R.string.have_no_senece));
				}

			}
				break;
			// Reports success only while the dialog is still up. Like the other handlers, it
			// stops the watchdog.
			case MSG_SUCCESS: {
				if (timeThread != null && timeThread.isAlive()) {
					timeThread.interrupt();
					timeThread = null;
				}
				if (mMain.progressDialog != null && mMain.progressDialog.isShowing()) {

					mMain.sendHandlerPrompt(R.string.cao_zuo_cheng_gong);
				}
			}

				break;
			case MSG_FAIL: {
				if (timeThread != null && timeThread.isAlive()) {
					timeThread.interrupt();
					timeThread = null;
				}
				if (mMain.progressDialog != null && mMain.progressDialog.isShowing()) {
					mMain.sendHandlerPrompt(R.string.cao_zuo_shi_bai);
				}
			}

				break;
			}
		}
	}

	/**
	 * 超时线程
	 */
	private Map<Integer, TimeOutHandle> timeOutThread;

	/**
	 * Per-request timer started by getTag. After RESPONSE_TIME, under lock, it removes its tag
	 * from timeOutThread and lastStates and sets isTimeout, unless isEnd is set. An interrupt
	 * during the sleep lands in the empty catch, leaving the entries in place.
	 */
	private class TimeOutHandle extends Thread {
		private int tag;
		private boolean isTimeout;

		public TimeOutHandle(int tag) {
			this.tag = tag;
		}

		public boolean isTimeout() {
			return isTimeout;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(RESPONSE_TIME);
				synchronized (lock) {
					// Checked after the sleep because an interrupt that arrives once the sleep has
					// ended only sets the flag and throws nothing.
					if (isInterrupted() || isEnd)
						return; // 线程被打断或已结束
					if (timeOutThread != null) {
						timeOutThread.remove(tag);
					}
					final DevInfo info = lastStates == null ? null : lastStates.remove(tag);
					int type = Main.instance.mCurentFunction.getFunctionType();
					isTimeout = true;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Closes the progress dialog 5 s from now on a background thread, independent of any reply.
	 */
	public void hidePrompt() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(5000);
					mMain.hidePrompt();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
