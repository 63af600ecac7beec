/*
 * Shows the camera video stream with a gesture-driven control menu, and carries input and device
 * state between the user and protocol packets in both directions. Swipes and double taps on the
 * menu, button clicks and seek-bar changes become packets through PacketEtc and PacketOptions.
 * Incoming packets reach updateStatus, which moves the seek bar, hides the menu, toggles the
 * crosshair and feeds showOSD. When processTouchMessage opens the menu, it sets the up and down
 * focus links that vertical swipes follow and attaches the focus and seek-bar listeners. Color
 * editing passes between ColorActivity and BGColorActivity through onActivityResult until the user
 * saves or cancels.
 */
package com.velridor.ebotviewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSPrefernece;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsOptionManager;
import com.velridor.common.HimsProtocolManager;
import com.velridor.model.ColorItem;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.HIMSPacket;
import com.velridor.net.PacketEtc;
import com.velridor.net.PacketOptions;
import com.velridor.player.BasicCameraTouchEvent;
import com.velridor.player.VideoActivity;
import com.velridor.player.VideoView;
import com.velridor.utils.HimsUtils;

public class LiteBasicActivity extends VideoActivity implements
        View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * updateStatus routes each packet to processCemeraTouch when this is 1 and to
     * processCemeraFreezeTouch when it is 2; the freeze handler sets it back to 1.
     */
    int mTouchMode = 1; // 1:기본 2:Freeze
    /**
     * Last contrast value read from the seek bar and sent to the device.
     */
    int mProgress = 0;
    /**
     * Pointer count at the latest down event; double taps and swipes act only when it was 1, and
     * any lift after a multi-finger down is ignored.
     */
    int oldTouchCount = 0;
    /**
     * Time of the latest down event; zeroing it makes the next down look far apart, so that down
     * cannot complete a double tap.
     */
    long mStartTime = 0;
    /**
     * Position of the latest down event, used as the origin for the swipe distance and angle.
     */
    Point mFirst = new Point();
    Button mBtnCurrent;
    TextView mTextOSD;
    TextView mTextAutoScroll;
    TextView mTextFocus;
    ToggleButton mToggleButton;
    LinearLayout mLinearLayout;
    SeekBar mSeekBar;
    private View mOSDContainer;
    /**
     * Below 500 ms, the down counts as the second tap of a double tap.
     */
    long mTabElapseTime; // 탭 시간 간격
    String mOSD;
    /**
     * Static stamp of the newest showOSD call; delayed hide tasks compare against it so only the
     * last one hides the OSD.
     */
    public static long osdTime = 0;
    /**
     * Set when a previous or next color click is sent, and cleared by the next contrast-change
     * packet, which is the only one allowed to move the seek bar.
     */
    boolean color_changed = false;

    /**
     * Installs the basic touch handler on the video view, hides the OSD at start, and attaches the
     * gesture listener to the control menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camear);
        mVideoView = (VideoView) findViewById(R.id.videoSurface);
        mVideoView.setTouchEvent(new BasicCameraTouchEvent(LiteBasicActivity.this));
        mOSDContainer = findViewById(R.id.osd_container);
        mOSDContainer.setVisibility(View.GONE);
        mTextOSD = (TextView) findViewById(R.id.text_osd);
        mTextAutoScroll = (TextView) findViewById(R.id.status_autoscroll);
        mTextFocus = (TextView) findViewById(R.id.status_focus);
        mLinearLayout = (LinearLayout) findViewById(R.id.control_menu);
        // The menu reads gestures itself instead of using clicks: a quick second tap clicks the
        // focused view, a horizontal swipe closes the menu, and a vertical swipe moves focus and
        // speaks the new target.
        mLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int x = (int) event.getX(0);
                int y = (int) event.getY(0);
                int rollAngle; //각도
                // Masking the action lets secondary-finger down and up events fall into the same
                // cases as the first finger.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mFirst.set(x, y);
                        mTabElapseTime = System.currentTimeMillis() - mStartTime;
                        mStartTime = System.currentTimeMillis();
                        // Example: one-finger downs at 1000 ms and 1300 ms give an elapse of 300,
                        // so the focused view is clicked, and mStartTime is zeroed so a third tap
                        // starts a new pair.
                        if(mTabElapseTime < 500 && event.getActionIndex()==0 && oldTouchCount == 1) {
                            mStartTime = 0;
                            getCurrentFocus().performClick();
                        }
                        oldTouchCount = event.getPointerCount();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        if(oldTouchCount>1) return false;
                        // 두번째 손가락을 뗀 경우 동작 시키지 않는다.
                        // x 이동 거리가 100 초과이고, 각도가 위/아래 20 미만일 경우 메뉴를 닫는다
                        // Angle 변경 후 음수일 경우 아래, 양수일 경우 위로 변경함
                        // 그외 경유, 1개 손가락이면서도 핸즐이 아닌경우 종료
                        rollAngle = (int) (Math.atan2((y - mFirst.y) * -1, x - mFirst.x) * 180 / Math.PI);
                        // Y is negated because screen y grows downward, so upward swipes get
                        // positive angles. Example: down at (100,300) and up at (250,310) give
                        // atan2(-10,150), about -3 degrees, with a 150 px run, which closes the
                        // menu; an up at (110,150) gives atan2(150,10), about 86 degrees, which
                        // moves focus up.
                        if (Math.abs(mFirst.x - x) > 100
                                && rollAngle > -20 && rollAngle < 20 && oldTouchCount == 1) {
                            // The menu is hidden locally and the device is told it closed; the
                            // same three steps run when a camera-mode packet with value 3 arrives.
                            findViewById(R.id.control_menu).setVisibility(View.GONE);
                            setControlMenu(false);
                            PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
                        } else if (rollAngle > 60 && rollAngle < 120 && oldTouchCount == 1) {
                            // Follows the next-focus-up link set when the menu opened, then sends
                            // the newly focused view's content description as speech. Zeroing
                            // mStartTime stops this swipe's down from pairing with the next tap.
                            findViewById(getCurrentFocus().getNextFocusUpId()).requestFocusFromTouch();
                            String tts = getCurrentFocus().getContentDescription().toString();
                            PacketOptions.sendTTS(tts);
                            mStartTime = 0;
                        } else if (rollAngle > -120 && rollAngle < -60 && oldTouchCount == 1) {
                            findViewById(getCurrentFocus().getNextFocusDownId()).requestFocusFromTouch();
                            String tts = getCurrentFocus().getContentDescription().toString();
                            PacketOptions.sendTTS(tts);
                            mStartTime = 0;
                        }
                        break;
                    default:
                        break;
                }

                // Returning true claims the gesture, so the listener keeps receiving the later
                // pointer and up events.
                return true;
            }
        });
    }

    /**
     * Adds a single Settings item; onOptionsItemSelected does not check which item was chosen, so
     * selecting it always opens the dialog.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            menu.add("Settings");
            return true;
    }

    /**
     * Builds a dialog prefilled with the stored device and stream addresses and ports, falling
     * back to resource defaults when nothing is stored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_settings, (ViewGroup) findViewById(R.id.dialog_container));

        final EditText ebotIP = (EditText) layout.findViewById(R.id.ebot_ip);
        final EditText ebotPort = (EditText) layout.findViewById(R.id.ebot_port);
        final EditText streemIP = (EditText) layout.findViewById(R.id.streem_ip);
        final EditText streemPort = (EditText) layout.findViewById(R.id.streem_port);

        String strEbotIP = HIMSPrefernece.loadPreferences(HIMSValues.PREF_EBOT_IP,
                HimsUtils.getString(R.string.ebot_server_ip));
        ebotIP.setText(strEbotIP);
        int nEbotPort = HIMSPrefernece.loadPreferences(HIMSValues.PREF_EBOT_PORT,
                HimsUtils.getInteger(R.integer.ebot_server_port));
        ebotPort.setText(String.valueOf(nEbotPort));
        String strStreemIP = HIMSPrefernece.loadPreferences(HIMSValues.PREF_STREEM_IP,
                HimsUtils.getString(R.string.video_server_ip));
        streemIP.setText(strStreemIP);
        int nSteemPort = HIMSPrefernece.loadPreferences(HIMSValues.PREF_STREEM_PORT,
                HimsUtils.getInteger(R.integer.video_server_port));
        streemPort.setText(String.valueOf(nSteemPort));

        AlertDialog.Builder builder = new AlertDialog.Builder(LiteBasicActivity.this);
        builder.setTitle("Settings");
        builder.setView(layout);
        builder.setNegativeButton(android.R.string.cancel, null);
        // On OK the four fields are read; if the check below fails, nothing is saved and the
        // dialog still closes without any message.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String strEbotIP = ebotIP.getText().toString();
                String strEbotPort = ebotPort.getText().toString();
                String strSteemIP = streemIP.getText().toString();
                String strSteemPort = streemPort.getText().toString();
                // Settings are saved only when all four fields have text and both ports are numbers
                // that fit an int.
                if(!strEbotIP.isEmpty() && strEbotPort.matches("\\d{1,9}") && !strSteemIP.isEmpty() && strSteemPort.matches("\\d{1,9}")) {
                    HIMSPrefernece.savePreferences(HIMSValues.PREF_EBOT_IP, strEbotIP);
                    HIMSPrefernece.savePreferences(HIMSValues.PREF_EBOT_PORT, Integer.parseInt(strEbotPort));
                    HIMSPrefernece.savePreferences(HIMSValues.PREF_STREEM_IP, strSteemIP);
                    HIMSPrefernece.savePreferences(HIMSValues.PREF_STREEM_PORT, Integer.parseInt(strSteemPort));
                }
            }
        });
        builder.show();
        return true;
    }

    /**
     * Handles clicks on the prev/next color buttons and the focus lock toggle, including clicks
     * fired by double taps and focus changes. Any other view leaves rid at 0, so nothing is sent.
     */
    public void onClick(View v) {
        int rid = 0;
        int len = 0;
        if(v.getId() == R.id.prev_color) {
            rid = R.integer.camera_color_prev;
            len = 3;
            // Marks that the next contrast-change packet may move the seek bar.
            color_changed = true;
        } else if(v.getId() == R.id.next_color) {
            rid = R.integer.camera_color_next;
            len = 3;
            color_changed = true;
        } else if(v.getId() == R.id.focuslock) {
            ToggleButton tb = (ToggleButton) findViewById(R.id.focuslock);
            // The toggle has already flipped when the click arrives, so a checked state sends the
            // lock-on protocol and an unchecked one sends the focus lock id protocol.
            if(tb.isChecked()) {
                rid = R.integer.tab_options_focus_lock_on;
            } else {
                rid = R.integer.tab_options_focus_lock_id;
            }
            len = 3;
        }

        if(rid > 0) {
            sendMessage(rid, len);
        }

    }

    /**
     * Looks up the protocol for a resource id; a length of 3 sends it with sendPackVal, and any
     * other length with plain sendPack.
     */
    public void sendMessage(int rid, int len) {
        HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(rid);
        if(len==3) {
            PacketEtc.sendPackVal(ptl);
        } else {
            PacketEtc.sendPack(ptl);
        }
    }

    /**
     * Passing null to updateStatus refreshes only the auto-scroll and focus-lock labels from
     * stored options.
     */
    @Override
    public void onResume() {
        super.onResume();
        setVideoViewCodec();
        HIMSApplication.pushActivity(this);
        updateStatus(null);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the application object before the activity's own teardown.
     */
    @Override
    public void onDestroy() {
        ((HIMSApplication) getApplication()).stop();
        super.onDestroy();
    }

    /**
     * Example: shown at t=0 and again at t=1000; the first task runs at 3000 with a gap of 2000
     * and leaves the OSD visible, and the second runs at 4000 with a gap of 3000 and hides it. The
     * 2900 threshold leaves 100 ms slack for a late task.
     */
    @Override
    public void showOSD(String osd) {
        mTextOSD.setText(osd);
        mOSDContainer.setVisibility(View.VISIBLE);
        osdTime = System.currentTimeMillis();
        Runnable runnable = new Runnable() {
            public void run() {
                if (System.currentTimeMillis() - osdTime > 2900) {
                    mOSDContainer.setVisibility(View.GONE);
                }
            }
        };
        mOSDContainer.postDelayed(runnable, 3000);
    }

    /**
     * Back is not passed to super; it asks for confirmation, and OK finishes the activity and
     * kills the whole process. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(LiteBasicActivity.this);
            dialog.setTitle(getString(R.string.ProgramExit));
            dialog.setMessage(getString(R.string.ProgramExitMsg));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            dialog.show();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * When a listened button gains focus in touch mode, as after requestFocusFromTouch from a
     * swipe, it is clicked at once, so landing on a color button or the focus toggle acts
     * immediately.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            if(v.isInTouchMode()) {
                getCurrentFocus().performClick();
            }
        }
    }



    /**
     * Every change sends the contrast, using the OCR contrast protocol when OCRState is 0 and the
     * options contrast protocol otherwise. Only user changes show the OSD, which counts from 1:
     * progress 4 shows Contrast 5. Programmatic setProgress calls elsewhere detach this listener
     * first, so they send nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mProgress = progress;

        HIMSProtocol ptl = null;
        if(HimsOptionManager.getIntValue("OCRState")==0) {
            ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
        } else {
            ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
        }
        PacketOptions.sendContrast(ptl, mProgress);

        if(fromUser) {
            showOSD(String.format("Contrast %d", progress+1));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * After a 50 ms pause on the calling thread, the final position is sent again. In OCR state 0
     * a further OCR contrast packet carrying 0xFF follows it.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mProgress = seekBar.getProgress();
        HIMSProtocol ptl = null;
        if(HimsOptionManager.getIntValue("OCRState")==0) {
            ptl = HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up);
        } else {
            ptl = HimsProtocolManager.getProtocolRes(R.integer.tab_options_contrast_id);
        }
        PacketOptions.sendContrast(ptl, mProgress);

        if(HimsOptionManager.getIntValue("OCRState")==0) {
            PacketOptions.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ocr_contrast_up), (byte) 0xFF);
        }
    }

    /**
     * The menu-open message is checked first, whatever its arg1. Every other message is sent as a
     * packet in the form its arg1 selects, except USE_NONE, which opens the color editor.
     */
    @Override
    public void processTouchMessage(Message msg) {
        if(msg.what==R.integer.ebot_control_menu_open) {

            mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
            // Listeners are detached so that the focus request and setProgress below neither click
            // buttons nor send contrast packets; they are reattached at the end.
            mSeekBar.setOnSeekBarChangeListener(null);
            findViewById(R.id.prev_color).setOnFocusChangeListener(null);
            findViewById(R.id.next_color).setOnFocusChangeListener(null);
            mBtnCurrent = (Button) findViewById(R.id.focuslock);
            mBtnCurrent.setOnFocusChangeListener(null);
            findViewById(R.id.control_seekbar).setVisibility(View.VISIBLE);
            findViewById(R.id.control_menu).setVisibility(View.VISIBLE);
            setControlMenu(true);
            findViewById(R.id.color_container).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_container).setVisibility(View.VISIBLE);
            // These OCR and mode controls are hidden, leaving the color, camera and contrast
            // controls.
            findViewById(R.id.ocr_off).setVisibility(View.GONE);
            findViewById(R.id.auto_off).setVisibility(View.GONE);
            findViewById(R.id.full_ocr).setVisibility(View.GONE);
            findViewById(R.id.continuous_ocr).setVisibility(View.GONE);
            findViewById(R.id.continuous_ocr_stop).setVisibility(View.GONE);
            findViewById(R.id.full_ocr_off).setVisibility(View.GONE);
            findViewById(R.id.auto_scroll).setVisibility(View.GONE);
            findViewById(R.id.ocr).setVisibility(View.GONE);
            findViewById(R.id.near_mode).setVisibility(View.GONE);
            // Sets the links that vertical swipes follow: up from prev_color and down from
            // next_color reach focuslock, and up from focuslock reaches next_color.
            findViewById(R.id.prev_color).setNextFocusUpId(R.id.focuslock);
            findViewById(R.id.next_color).setNextFocusDownId(R.id.focuslock);

            findViewById(R.id.focuslock).setNextFocusUpId(R.id.next_color);
            mToggleButton = (ToggleButton) findViewById(R.id.focuslock);
            // The toggle and the seek bar start from the stored FocusLock and contrast values.
            mToggleButton.setChecked(HimsOptionManager.getBoolValue("FocusLock"));

            findViewById(R.id.prev_color).requestFocusFromTouch();

            mSeekBar.setProgress(HimsOptionManager.getContrast());

            PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_open));

            mSeekBar.setOnSeekBarChangeListener(this);

            findViewById(R.id.prev_color).setOnFocusChangeListener(LiteBasicActivity.this);
            findViewById(R.id.next_color).setOnFocusChangeListener(LiteBasicActivity.this);
            mBtnCurrent = (Button) findViewById(R.id.focuslock);
            mBtnCurrent.setOnFocusChangeListener(LiteBasicActivity.this);
        } else if (msg.arg1 == HIMSValues.USE_PROTOCOL_DATA) {
            PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
        } else if (msg.arg1 == HIMSValues.USE_EXTERNAL_VALUE) {
            HIMSProtocol ptl = HimsProtocolManager.getProtocolRes(msg.what);
            // arg2 is narrowed to a byte, which keeps its low 8 bits: 300 becomes 44.
            PacketEtc.sendPack(ptl, (byte) msg.arg2);
        } else if (msg.arg1 == HIMSValues.USE_PROTOCOL_VALUE0) {
            PacketEtc.sendPackVal(HimsProtocolManager.getProtocolRes(msg.what));
        } else if (msg.arg1 == HIMSValues.USE_NONE) {
            // The selected color counts from 1 and 0 means none, so nothing opens for 0, and the
            // key index is pos-1.
            int pos = HimsOptionManager.getSelectedColor();
            if (pos > 0) {
                Intent color = new Intent(LiteBasicActivity.this, ColorActivity.class);
                String key = HimsOptionManager.getColorKey(pos - 1);
                int bgColor = HimsOptionManager.getBGColor(key);
                color.putExtra("letter", ColorItem.getColor(HimsOptionManager.getTextColor(key)));
                color.putExtra("bg", ColorItem.getColor(bgColor));
                // Request code 10001 brings the result back to onActivityResult.
                startActivityForResult(color, 10001);
            }
        } else {
            PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(msg.what));
        }

        // Runs after any branch, so the play and pause ids also update OCRPlayState.
        if(msg.what==R.integer.ocr_pause) {
            HimsOptionManager.setData("OCRPlayState", false);
        } else if(msg.what==R.integer.ocr_play) {
            HimsOptionManager.setData("OCRPlayState", true);
        }
    }

    public void processCemeraTouch(byte id, byte val) { //기본 카메라 터치
    }

    /**
     * A freeze-change packet with value 0 restores the basic touch handler and mode 1; other
     * packets are ignored here.
     */
    public void processCemeraFreezeTouch(byte id, byte val) { //Freeze 카메라 터치
        if(id==HIMSValues.VAL_ETC_FREEZE_CHANGE && val==0) {
            mVideoView.setTouchEvent(new BasicCameraTouchEvent(LiteBasicActivity.this));
            mTouchMode = 1;
        }
    }

    @Override
    public void syncMenu(Message msg) {
        updateStatus(msg);
    }

    /**
     * msg.obj must hold an HIMSPacket when msg is not null. One packet can trigger several of the
     * checks below, and it is cleared only after all of them have read it.
     */
    @Override
    public void updateStatus(Message msg) {
        if(msg != null) {
            HIMSPacket pack = (HIMSPacket)msg.obj;
            if(pack.getData1()==HIMSValues.VAL_ETC_EBOT_CONTRAST_CHANGE) {
                mSeekBar = (SeekBar) findViewById(R.id.control_seekbar);
                mSeekBar.setOnSeekBarChangeListener(null);
                // The seek bar follows the device's contrast only once after a color click, and
                // the listener is detached so no contrast is sent back.
                if(color_changed) {
                    mSeekBar.setProgress(pack.getValue0());
                    color_changed = false;
                }
                mSeekBar.setOnSeekBarChangeListener(this);
            }
            if(pack.getData1()==HIMSValues.VAL_ETC_CONTRAST) {
                showOSD(String.format("Contrast %d", pack.getValue0() + 1));
            }

            // Camera mode value 3 closes the menu the same way as a horizontal swipe.
            if(pack.getData1()==HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE && pack.getValue0()==3) {
                findViewById(R.id.control_menu).setVisibility(View.GONE);
                setControlMenu(false);
                PacketEtc.sendPack(HimsProtocolManager.getProtocolRes(R.integer.ebot_control_menu_close));
            }

            if(pack.getData1()==HIMSValues.VAL_ETC_FIND_VIEW_CHANGE) {
                if(pack.getValue0()==0) {
                    // INVISIBLE rather than GONE keeps the crosshair's layout space.
                    findViewById(R.id.cross).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.cross).setVisibility(View.INVISIBLE);
                }
            }

            if(mTouchMode==1) {
                processCemeraTouch(pack.getData1(), pack.getValue0());
            } else if(mTouchMode==2) {
                processCemeraFreezeTouch(pack.getData1(), pack.getValue0());
            }

            // An empty string means the packet has no OSD text.
            String strOSD = getOSDText(pack.getData1(), pack.getValue0());
            if(!strOSD.isEmpty()) {
                showOSD(strOSD);
            }

            pack.clear();
        }

        // These labels are refreshed on every call, including the null call from onResume.
        if(HimsOptionManager.getIntValue("AutoScroll")==0) {
            mTextAutoScroll.setVisibility(View.VISIBLE);
        } else {
            mTextAutoScroll.setVisibility(View.GONE);
        }

        if(HimsOptionManager.getBoolValue("FocusLock")) {
            mTextFocus.setVisibility(View.VISIBLE);
        } else {
            mTextFocus.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a packet id and value to OSD text and returns an empty string when nothing matches,
     * including color packets in camera modes other than distance and near.
     */
    public String getOSDText(byte id, byte val) {
        String text = "";
        if(id==HIMSValues.VAL_ETC_ZOOM_CHAGNE) { //Zoom
            if(val==HIMSValues.HIMS_CAMEAR_ZOOM_MAX) {
                text = HimsUtils.getString(R.string.osd_zoom_max);
            } else if(val==1) {
                text = HimsUtils.getString(R.string.osd_zoom_min);
            } else {
                // Example: a zoom value of 3 that is neither the maximum nor 1 gives "Zoom 3".
                text = "Zoom " + val;
            }
        } else if(id==HIMSValues.VAL_ETC_COLOR_CHANGE) { //Color
            int mode = HimsOptionManager.getIntValue("CameraMode");
            if(val==0) {
                text = HimsUtils.getString(R.string.osd_color_natural);
            } else {
                if(mode== HIMSValues.VAL_CAMERA_MODE_DISTANCE) {
                    // The color index in val is 1-based, so keyColors[val-1] is the matching
                    // key. The near mode reads from the near-color keys.
                    int letter = HimsOptionManager.getTextColor(HIMSValues.keyColors[val-1]);
                    int bg = HimsOptionManager.getBGColor(HIMSValues.keyColors[val-1]);
                    ColorItem item = new ColorItem(val, "select"+val, letter, bg);
                    text = item.getText();
                } else if(mode== HIMSValues.VAL_CAMERA_MODE_NEAR) {
                    int letter = HimsOptionManager.getTextColor(HIMSValues.keyNearColors[val-1]);
                    int bg = HimsOptionManager.getBGColor(HIMSValues.keyNearColors[val-1]);
                    ColorItem item = new ColorItem(val, "select"+val, letter, bg);
                    text = item.getText();
                }
            }
        } else if(id==HIMSValues.VAL_ETC_CAMERA_MODE_CHANGE) { //Camera Mode
            // Only the distance and near values give text; other modes show nothing.
            if(val==HIMSValues.VAL_CAMERA_MODE_DISTANCE) {
                text = HimsUtils.getString(R.string.osd_camera_distance);
            } else if(val==HIMSValues.VAL_CAMERA_MODE_NEAR) {
                text = HimsUtils.getString(R.string.osd_camera_near);
            }
        } else if(id==HIMSValues.VAL_ETC_LIGHT) { //Light
            if(val==0) {
                text = HimsUtils.getString(R.string.light_off);
            } else {
                text = HimsUtils.getString(R.string.light_on);
            }
        } else if(id==HIMSValues.VAL_ETC_TTS_VOLUME_CHANGE) { //Audio
            // The raw volume byte is shown as it is, unlike contrast, which adds 1.
            text = String.format("Volume %d", val);
        }

        return text;
    }

    /**
     * Color editing alternates between ColorActivity (10001) and BGColorActivity (101), passing
     * the current letter and background colors, until the user saves; any result other than
     * RESULT_OK ends the loop. Missing letter and bg extras read as 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        if(requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                int letter = data.getIntExtra("letter", 0);
                int bg = data.getIntExtra("bg", 0);
                int ret = data.getIntExtra("result", 0);
                // Result 1 from ColorActivity opens the background editor; any other value saves.
                if (ret == 1) { //색변경
                    Intent intent = new Intent();
                    intent.setClass(LiteBasicActivity.this, BGColorActivity.class);
                    intent.putExtra("letter", letter);
                    intent.putExtra("bg", bg);
                    startActivityForResult(intent, 101);
                } else { //저장
                    // The selection, which counts from 1, becomes a 0-based index into both the
                    // color keys and the id array for the current camera mode; for example,
                    // selection 2 uses key index 1 and ids[1].
                    int pos = HimsOptionManager.getSelectedColor() - 1;
                    String key = HimsOptionManager.getColorKey(pos);
                    int id = 0;
                    if(HimsOptionManager.getCameraMode()== HIMSValues.VAL_CAMERA_MODE_DISTANCE) {
                        id = R.array.color_select_distance_ids;
                    } else {
                        id = R.array.color_select_near_ids;
                    }
                    int[] ids = HimsUtils.getIntArray(id);
                    ColorItem item = new ColorItem(ids[pos], "select" + pos, letter, bg);
                    // The new color pair is stored locally and then sent to the device.
                    HimsOptionManager.setColor(key, item.getLetter(), item.getBG());
                    PacketOptions.sendPack(item);
                }
            }
        } else if(requestCode == 101) {
            if (resultCode == RESULT_OK) {
                Bundle res = data.getExtras();
                if(res != null) {
                    // A missing result reads as 0 from the Bundle, which returns to ColorActivity;
                    // values other than 0, 1 or 2 do nothing.
                    int ret = res.getInt("result");
                    int letter = data.getIntExtra("letter", 0);
                    int bg = data.getIntExtra("bg", 0);
                    // Same save steps as the 10001 branch.
                    if(ret == 1 || ret == 2) { //저장
                        int pos = HimsOptionManager.getSelectedColor() - 1;
                        String key = HimsOptionManager.getColorKey(pos);
                        int id = 0;
                        if(HimsOptionManager.getCameraMode()== HIMSValues.VAL_CAMERA_MODE_DISTANCE) {
                            id = R.array.color_select_distance_ids;
                        } else {
                            id = R.array.color_select_near_ids;
                        }
                        int[] ids = HimsUtils.getIntArray(id);
                        ColorItem item = new ColorItem(ids[pos], "select"+pos, letter, bg);
                        HimsOptionManager.setColor(key, item.getLetter(), item.getBG());
                        PacketOptions.sendPack(item);
                    } else if(ret == 0) { //색변경
                        Intent intent = new Intent();
                        intent.setClass(LiteBasicActivity.this, ColorActivity.class);
                        intent.putExtra("letter", letter);
                        intent.putExtra("bg", bg);
                        startActivityForResult(intent, 10001);
                    }
                }
            }
        }
    }
}
