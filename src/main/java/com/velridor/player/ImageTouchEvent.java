/*
 * Turns raw touch events into gesture codes and then into protocol messages. onTouchProcess
 * records the touch-down point in mPos and appends a point each time the first finger moves more
 * than TOUCH_DRAG_DISTANCE from the last one. Single-finger moves yield direction codes 5 to 8
 * plus distance steps, changes in two-finger spacing yield zoom, and lifting fingers yields a
 * stop, menu or zoom-stop code. sendEventMotion maps each code to a resource id and sends it, and
 * mTouchCount, mode, mStartTime, old_direction, mDragDirection and mDragDist carry state from one
 * event to the next.
 */
package com.velridor.player;

import android.content.Context;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsProtocolManager;
import com.velridor.ebotviewer.R;
import com.velridor.model.HIMSProtocol;
import com.velridor.net.PacketOptions;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;

public class ImageTouchEvent extends HimsTouchEvent {

    public ImageTouchEvent(Context context) {
        super(context);
    }
    
    /**
     * 
     * Handle touch events to fire the appropriate gesture started event.
     * 
     * @param event
     *            The motion event.
     */
    @Override
    public boolean onTouchProcess(MotionEvent event) {
        // Index of the pointer that went down or up; it is 0 for the first finger, so comparisons
        // with ONE_POINT below test for the primary finger.
        int pIndex = event.getActionIndex();
        
        // Masking strips the pointer-index bits so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
        // their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {    
                int y = 0;
                int x = 0;
                int oldTouchCount = mTouchCount;
                
                // Zero-based finger count matching ONE_POINT, TWO_POINT and THREE_POINT; it is not
                // reset on lift, so the up handler sees the count from the last down.
                mTouchCount = event.getPointerCount() - 1;

                // Gap since the previous touch-down; mFindPosTime also restarts here, which pushes
                // back the next allowed sendOCR.
                mTabElapseTime = System.currentTimeMillis() - mStartTime;
                mStartTime = System.currentTimeMillis();
                mFindPosTime = mStartTime;
                
                x = (int) event.getX(0);
                y = (int) event.getY(0);
                
                if (mTouchCount == TWO_POINT) {
                    // When a second finger lands, the one-finger path so far is closed with its
                    // stop code before zoom tracking starts.
                    sendEventMotion(getOneDragStop());
                }

                // 더블터치를 판정하기 위해.
                if (mTabElapseTime < 500 && pIndex == ONE_POINT && mPos.size() < 2) {
                    // Reached for a primary-finger down within 500 ms of the previous down after a
                    // gesture that recorded fewer than two points; code 3 is sent only if the
                    // previous down was single-finger, and returning false skips recording this
                    // touch.
                    Log.e("zoom", "ACTION_DOWN double tab onTouchProcess mTabElapseTime " + mTabElapseTime + " oldTouchCount = " + oldTouchCount);
                            
                    if (oldTouchCount == ONE_POINT) {
                        sendEventMotion(3);
                    }

                    // Clearing mStartTime makes the next gap huge, so a third quick tap is not
                    // taken as another double tap.
                    mode = NONE;
                    mStartTime = 0;

                    return false;
                }
                
                if (pIndex == ONE_POINT) {
                    // A new primary touch starts a new path whose first point is the touch-down
                    // position, and every direction and stop helper measures from it.
                    mPos.clear();
                    Point tmp1 = new Point();
                    tmp1.set(x, y);
                    mPos.add(tmp1);

                    Log.i("zoom", "ACTION_DOWN onTouchProcess  oldTouchCount = " + mTouchCount);
                } else {
                    // A second finger sets the zoom baseline, so the next move compares against
                    // this spacing.
                    oldDist = spacing(event);
                    newDist = oldDist;

                    // If the first finger had already moved more than 50 pixels, a stop (13) is
                    // sent and the path is emptied, so later helpers see no drag.
                    if (mode == DRAG && isOCRDragMotion() != 0 && mZoonCount < 2) {
                        sendEventMotion(13);
                        mPos.clear();  
                    }

                    Log.d("zoom", "newDist=" + newDist);
                }

                Point tmp1 = new Point();
                tmp1.set((int) event.getX(0), (int) event.getY(0));
                // Fresh lists on every down, discarding positions from earlier touches.
                RLPos = new ArrayList<Point>();
                RLPos.add(tmp1);

                if (event.getPointerCount() == 2) {
                    Point tmp2 = new Point();
                    tmp2.set((int) event.getX(1), (int) event.getY(1));
                    RLPos2 = new ArrayList<Point>();
                    RLPos2.add(tmp2);
                    Log.i("RL", "p1 = " + (int) event.getX(0) + "|" + (int) event.getY(0) + " p2 = " + (int) event.getX(1) + "|" + (int) event.getY(1) + "xx|yy = " + mMetrics.widthPixels + "|"
                            + mMetrics.heightPixels);
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP: {
                // Only a gesture whose last down was single-finger is classified on lift. With two
                // fingers the first lift ends the zoom with code 30, and the final lift then finds
                // mode NONE and sends nothing more.
                if (mTouchCount == ONE_POINT) {
                    sendEventMotion(getOneDragStop());
                } else if (mode == ZOOM) {
                    sendEventMotion(30);
                    mode = NONE;
                    // Clearing mStartTime keeps a tap right after a zoom from counting as a double
                    // tap.
                    mStartTime = 0;
                }
                
                // Resetting both lets the next drag start a fresh distance sequence.
                mDragDirection = -1;
                mDragDist = -1;
            }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                int x = (int) event.getX(0);
                int y = (int) event.getY(0);
                
                Point tmp = null;

                // tmp is the last recorded point, or null while mPos is empty.
                if (mPos.isEmpty() == false) {
                    int i = mPos.size();
                    tmp = mPos.get(i - 1);
                }

                if (tmp != null) {
                    // A point is recorded only after moving more than TOUCH_DRAG_DISTANCE on
                    // either axis from the last recorded one, so mPos holds coarse steps, e.g. 108
                    // pixels apart on a 1080-pixel-wide screen.
                    if ((Math.abs(tmp.x - x) > TOUCH_DRAG_DISTANCE) || (Math.abs(tmp.y - y) > TOUCH_DRAG_DISTANCE)) {
                        Point tmp1 = new Point();
                        tmp1.x = (int) event.getX(0);
                        tmp1.y = (int) event.getY(0);
                        mPos.add(tmp1);
                    }
                }

                if (event.getPointerCount() == 2) {
                    newDist = spacing(event);

                    // Any change in finger spacing, however small, sends zoom code 28 with the new
                    // spacing and switches to ZOOM mode.
                    if (newDist != oldDist) {
                        oldDist = newDist;
                        sendEventMotion(28);
                        mode = ZOOM;
                    }
                } else if ((event.getPointerCount() == 1) && (mTouchCount == 0)) {
                    // Same threshold as above, so a direction is computed only on the event that
                    // just added a point, from the previous recorded point to the current
                    // position.
                    if ((Math.abs(tmp.x - x) > TOUCH_DRAG_DISTANCE) || (Math.abs(tmp.y - y) > TOUCH_DRAG_DISTANCE)) {
                        int dir = getOneDragDirection(tmp.x, tmp.y, x, y);

                        if (dir != -1) {
                            // A direction code is sent only when it differs from the last one sent
                            // in this drag.
                            if (old_direction != dir) {
                                sendEventMotion(dir);
                                old_direction = dir;
                            }

                            // On the first direction of a drag, mDragDirection is seeded with it
                            // so sendDragDistance measures at once; after a direction change the
                            // mismatch makes sendDragDistance skip one step before mDragDirection
                            // catches up.
                            if (mDragDirection == -1) {
                                mDragDirection = dir;
                            }

                            sendDragDistance(dir);

                            mDragDirection = dir;
                        }
                    }
                }

                break;
            }
            default:
                break;
        }

        return true;
    }
    
    
    public void sendEventMotion(int direction) {

        byte data_type = HIMSValues.USE_PROTOCOL_VALUE0;
        int ptlID = 0;

        // Every gesture is dropped while HIMSApplication.MODE_CHANGING is set.
        if (HIMSApplication.MODE_CHANGING)
            return;

        // Codes 1 and 28 to 30 act directly and the others set a protocol resource id; a code with
        // no case, or one handled directly, leaves ptlID at 0 and nothing more is sent.
        switch (direction) {
            case 1:
                // 탭
                showTitle();
                break;
            case 5:
                // 위
                ptlID = R.integer.freeze_1p_drag_up;
                break;
            case 6:
                // 아래
                ptlID = R.integer.freeze_1p_drag_down;
                break;
            case 7:
                // 왼쪽
                ptlID = R.integer.freeze_1p_drag_left;
                break;
            case 8:
                // 오른쪽
                ptlID = R.integer.freeze_1p_drag_right;
                break;
            case 13:
                // 정지
                ptlID = R.integer.freeze_1p_drag_stop;
                // Clearing old_direction lets the next drag send its first direction even if it
                // matches the one before the stop.
                old_direction = 0;
                break;
            case 28:
            case 29:
            case 30:
                sendZoom(direction);
                break;
            case 44:
                // 메뉴 열기
                data_type = HIMSValues.USE_PROTOCOL_DATA;
                ptlID = R.integer.ebot_control_menu_open;
                break;
            default:
                break;
        }

        if (ptlID > 0)
            sendMessage(ptlID, data_type);
    }
    
    public void showTitle() {
        sendMessage(0, HIMSValues.USE_NONE);
    } 
   
    public void sendOCR() {
        long curTime = System.currentTimeMillis();
        
        // A request needs more than 2000 ms since mFindPosTime, and moving mFindPosTime 5000 ms
        // into the future makes the next one wait more than 7000 ms.
        if ((curTime - mFindPosTime) > 2000) {
            mFindPosTime = curTime + 5000;
            sendMessage(R.integer.ocr_start, HIMSValues.USE_PROTOCOL_DATA);
            HIMSApplication.FileImage = true;
        }
    }
    
    public void sendZoom(int direction) {
        if (28 == direction) {
            // The spacing is split at the decimal point of its string form, e.g. 123.45 gives
            // zoom_size 123 and zoom_size_decimal 45.
            String str_dis = Float.toString(newDist);
            int zoom_size = Integer.parseInt(str_dis.substring(0, str_dis.indexOf(".")));
            int zoom_size_decimal = Integer.parseInt(str_dis.substring(str_dis.indexOf(".") + 1));

            // Zoom-in is the one message that skips mContext: the protocol is looked up here and
            // sent with the two zoom numbers through PacketOptions.
            HIMSProtocol ptl = HimsProtocolManager.getProtocol(HimsUtils.getInteger(R.integer.freeze_zoom_in));
            PacketOptions.sendZoom(ptl, zoom_size, zoom_size_decimal);

        } else {
            try {
                // Blocks the calling thread for 50 ms before the stop message is sent.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int ptlid = R.integer.freeze_zoom_stop;
            sendMessage(ptlid, HIMSValues.USE_PROTOCOL_VALUE0);
        }
    }

    /**
     * Drag Motion
     * 
     * @param start_x
     * @param start_y
     * @param end_x
     * @param end_y
     *
     */
    @Override
    public int getOneDragDirection(int start_x, int start_y, int end_x, int end_y) {
        
        // Unlike the base version, a start in either edge band gives -1 and only the middle area
        // is classified, so codes 14 and 15 are never produced.
        if (mPos.size() < 2)
            return -1;

        Point tmp = null;
        int ret = -1;
        int size = mPos.size();
        tmp = mPos.get(0);
        Point tmp1 = mPos.get(size - 1);

        // 중심 영역
        if (tmp.x < TOUCH_SIDE_AREA || tmp.x > (mMetrics.widthPixels - TOUCH_SIDE_AREA)) {
            return ret;
        }

        int angle = (int) ((Math.atan2(-1 * (end_y - start_y), end_x - start_x) * 180) / Math.PI);

        // Inclusive lower bounds put every angle in exactly one sector: -45 counts as right, 45 as
        // up, 135 and above or below -135 as left, and -135 as down.
        if (-45 <= angle && angle < 45) {
            // 오른쪽
            ret = 8;
        } else if (45 <= angle && angle < 135) {
            // 위
            ret = 5;
        } else if (135 <= angle || angle < -135) {
            // 왼쪽
            ret = 7;
        } else if (-135 <= angle && angle < -45) {
            // 아래
            ret = 6;
        }

        return ret;
    }

    public void sendDragDistance(int new_direction) {
        if (mPos.size() < 2)
            return;

        Point tmp = mPos.get(0);
        int size = mPos.size();
        Point tmp1 = mPos.get(size - 1);

        byte value = -1;
        float pixSize = 0f;
        float dist = 0f;

        // Horizontal drags are measured against the width minus one edge band, e.g. 1000 on a
        // 1080-pixel screen.
        int max_w = mMetrics.widthPixels - TOUCH_SIDE_AREA;
        int max_h = mMetrics.heightPixels;
        // The diagonal of the area; it is used only by the default case, which the
        // directions 5 to 8 never reach.
        float max_size = FloatMath.sqrt(max_w * max_w + max_h * max_h);

        // Measures only while the direction is unchanged since the previous move; otherwise it
        // returns without sending.
        if (mDragDirection == new_direction) {

            switch (new_direction) {
                case 5:
                case 6:
                    // dist is the fraction of the axis still left after the distance from the
                    // touch-down point, e.g. with max_w = 1000 a horizontal drag of 400 pixels
                    // gives 600/1000 = 0.6.
                    pixSize = max_h - (Math.abs(tmp.y - tmp1.y));
                    dist = pixSize / max_h;
                    break;
                case 7:
                case 8:
                    pixSize = max_w - Math.abs(tmp.x - tmp1.x);
                    dist = pixSize / max_w;
                    break;
                default: {
                    int x = Math.abs(tmp.x - tmp1.x);
                    int y = Math.abs(tmp.y - tmp1.y);

                    pixSize = FloatMath.sqrt(x * x + y * y);

                    dist = (max_size - pixSize) / max_size;
                }
                    break;
            }
        } else {
            return;
        }

        byte data_value = mDragDist;

        // Three narrow bands send steps FIRST, MID and LAST, and mDragDist keeps a step from
        // repeating; e.g. with max_w = 1000, drags of 400, 520 and 680 pixels give 0.6, 0.48 and
        // 0.32, and values between bands send nothing.
        if (dist > 0.59f && dist < 0.65f && data_value != TOUCH_DRAG_DISTANCE_FIRST) {
            value = TOUCH_DRAG_DISTANCE_FIRST;
            mDragDist = TOUCH_DRAG_DISTANCE_FIRST;
        } else if (dist > 0.44f && dist < 0.5f && data_value != TOUCH_DRAG_DISTANCE_MID) {
            value = TOUCH_DRAG_DISTANCE_MID;
            mDragDist = TOUCH_DRAG_DISTANCE_MID;
        } else if (dist > 0.29f && dist < 0.35f && data_value != TOUCH_DRAG_DISTANCE_LAST) {
            value = TOUCH_DRAG_DISTANCE_LAST;
            mDragDist = TOUCH_DRAG_DISTANCE_LAST;
        } else {
            return;
        }

        // The step goes in arg2, with USE_EXTERNAL_VALUE in arg1.
        sendMessage(R.integer.freeze_1p_drag_distance, HIMSValues.USE_EXTERNAL_VALUE, value);
    }
}
