/*
 * Turns a stream of touch samples into numeric gesture codes and delivers them to a VideoActivity.
 * A subclass implements onTouchProcess, records sample points into mPos and calls the helpers
 * here. The helpers compare the first recorded point with later ones and sort the motion into
 * 90-degree sectors by angle. They also check whether the gesture began in an 80-pixel band at the
 * left or right screen edge. Results go back to the activity as android.os.Message objects through
 * sendMessage, and mode, the timers and the path are kept across successive events, so one
 * instance must see the whole event stream.
 */
package com.velridor.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.velridor.common.HIMSApplication;
import com.velridor.ebotviewer.CameraImageActivity;
import com.velridor.utils.HimsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 비디오 플레이어 Touch Event
 * 
 */
@SuppressLint("FloatMath")
public abstract class HimsTouchEvent {

    /** 좌우 스와이프영역 */
    final static int TOUCH_SIDE_AREA = 80;
    /** View Mode - None */
    final static int NONE = -1;
    /** View Mode - Drag */
    final static int DRAG = 0;
    /** View Mode - ZOOM */
    final static int ZOOM = 1;

    /** 기록점 터치 유효 간격 */
    static final int TOUCH_VAILED_DRAG = 50;
    /** 기록유지 간격 */
    static int TOUCH_DRAG_DISTANCE = 100;

    /** 줌인줌 아웃 시 간격 */
    final static int TOUCH_ZOOM_DISTANCE = 30;

    final static int TAB_TIME = 1000;

    /** 1손가락 터치 */
    final static int ONE_POINT = 0;
    /** 2손가락 터치 */
    final static int TWO_POINT = 1;
    /** 3손가락 터치 */
    final static int THREE_POINT = 2;

    /** 드래그 거리 단계 - 처음 */
    final static byte TOUCH_DRAG_DISTANCE_FIRST = 0;
    /** 드래그 거리 단계 - 중간 */
    final static byte TOUCH_DRAG_DISTANCE_MID = 1;
    /** 드래그 거리 단계 - 마지막 */
    final static byte TOUCH_DRAG_DISTANCE_LAST = 2;

    /**
     * Finger spacing at the last zoom step and at the latest sample; both start at 1, the same
     * value spacing returns when exactly two pointers are not down.
     */
    float oldDist = 1f;
    float newDist = 1f;

    /** 이전 드래그 방향 */
    int old_direction = 0;

    boolean findPosition = false;

    /** View 상태값 */
    int mode = NONE;
    /** 터치 상태값 */
    int mTouchCount = -1;
    /** 이전 터치 카운트값 */
    int mBerorePoint = 0;

    /** 터치 좌표 리스트 */
    protected List<Point> mPos = null;
    /**
     * Replaced on each pointer-down with a one-element list holding pointer 0's position; RLPos2
     * gets pointer 1's position only when exactly two pointers are down.
     */
    protected List<Point> RLPos = null;
    protected List<Point> RLPos2 = null;

    protected Boolean Is_ZOOM = false;

    /** Touch Start Time */
    long mStartTime = 0;
    /** 이전 터치와의 Gap Time */
    long mTabElapseTime = 0;
    /** OCR 요청 간격 기준 Time */
    long mFindPosTime = 0;

    int mZoonCount = 0;

    /** 멀티터치 */
    protected int mTouchType = ONE_POINT;

    /** 드래그 방향 */
    protected int mDragDirection = -1;

    /** 드래그 크기(센터점 부터) */
    protected byte mDragDist = -1;

    /** 부모 Activity */
    VideoActivity mContext;

    /** Display 해상도 */
    DisplayMetrics mMetrics;

    /** 화면 속도값 */
    protected VelocityTracker mVelocityTracker;

    /**
     * 생성자
     * 
     * @param context
     */
    public HimsTouchEvent(Context context) {
        // Created before anything else so the helpers below can call size() on it from the first
        // event.
        mPos = new ArrayList<Point>();

        // The cast ties this class to VideoActivity: any other Context throws ClassCastException,
        // and mContext receives every Message built here.
        this.mContext = (VideoActivity) context;
        mMetrics = HimsUtils.getDisplayMetrics(context);

        // Starting mFindPosTime at the current time means sendOCR refuses requests for the first
        // 2000 ms; mTabElapseTime is overwritten on the first touch-down.
        mFindPosTime = mTabElapseTime = System.currentTimeMillis();

        // The static field is overwritten by every new instance and shared by all of them; on a
        // 1080-pixel-wide display the recording step becomes 108 pixels.
        TOUCH_DRAG_DISTANCE = mMetrics.widthPixels / 10;
    }

    public void exit() {
        // Emptying the path makes later helper calls see fewer than two points and return their
        // no-gesture values.
        if (mPos != null)
            mPos.clear();
        if (mVelocityTracker != null)
            mVelocityTracker = null;
    } 
    
    /**
     * 
     * Handle touch events to fire the appropriate gesture started event.
     * 
     * @param ev
     *            The motion event.
     */
    public abstract boolean onTouchProcess(MotionEvent ev);

    /**
     * 두점사이의 거리
     * 
     * @param event
     * @return
     */
    public float spacing(MotionEvent event) {
        float x = 1.0f;

        // Returns 1.0 unless exactly two pointers are down, otherwise the Euclidean distance, e.g.
        // pointers at (100,100) and (400,500) give sqrt(300*300 + 400*400) = 500.
        if (event.getPointerCount() == 2)
            x = event.getX(0) - event.getX(1);
        else
            return x;

        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 일정거리 이상 이동시
     * 
     * @return
     */
    public int isDragMotion() {
        
        // Returns 0 (no drag) until at least two points are recorded.
        if (mPos.size() < 2)
            return 0;

        int size = mPos.size();

        Point tmp = mPos.get(0);

        // A start inside either edge band returns TOUCH_SIDE_AREA (80) instead of 1, so callers
        // can tell an edge swipe from a drag; onePointTab then reports no tap.
        if (tmp.x < TOUCH_SIDE_AREA || (mMetrics.widthPixels - TOUCH_SIDE_AREA < tmp.x && tmp.x < mMetrics.widthPixels))
            return TOUCH_SIDE_AREA;
        
        // Walks from the newest point back and returns 1 at the first one more than 50 pixels from
        // the start on either axis, e.g. start (300,300) and a point at (360,310) give 1 because
        // 60 > 50.
        for (int i = size; i > 0; i--) {
            Point pp = mPos.get(i - 1);

            if (Math.abs(tmp.x - pp.x) > TOUCH_VAILED_DRAG || Math.abs(tmp.y - pp.y) > TOUCH_VAILED_DRAG) {
                return 1;
            }

        }
            
        return 0;
    }

    /**
     * 일정거리 이상 이동시
     * 
     * @return
     */
    public int isOCRDragMotion() {

        if (mPos.size() < 2)
            return 0;

        Point tmp = mPos.get(0);

        // Same test as isDragMotion without the edge-band check, so a drag that starts at the
        // screen edge still returns 1.
        for (int i = mPos.size(); i > 0; i--) {
            Point pp = mPos.get(i - 1);

            if (Math.abs(tmp.x - pp.x) > TOUCH_VAILED_DRAG || Math.abs(tmp.y - pp.y) > TOUCH_VAILED_DRAG)
                return 1;
        }

        return 0;
    }

    /**
     * Tab event
     * 
     * @return
     */
    public int onePointTab() {
        // A tap is reported only in DRAG mode and only when isDragMotion returns 0; the Message
        // carries what = 1 and the touch-down Point object itself from mPos.
        if (mode == DRAG) {
            if (isDragMotion() == 0) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = mPos.get(0);
                mContext.sendTouchEvent(msg);
            }
        }

        return 0;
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
    public int getOneDragDirection(int start_x, int start_y, int end_x, int end_y) {
        // Needs at least two recorded points; the start and end arguments are used only by the
        // middle-area branch.
        if (mPos.size() < 2)
            return -1;

        int ret = -1;
        int size = mPos.size();
        int angle = 0;

        Point tmp = mPos.get(0);
        Point tmp1 = mPos.get(size - 1);

        // A drag that began in the left edge band gives -1 here; getOneDragStop classifies such
        // starts instead.
        if (tmp.x < TOUCH_SIDE_AREA)
            return ret;

        if (mMetrics.widthPixels - TOUCH_SIDE_AREA < tmp.x && tmp.x < mMetrics.widthPixels) {
            // 오른쪽 가장자리: 마지막 두 점으로 상하 판정
            Point tmp2 = mPos.get(size - 2);
            // Screen y grows downward, so the y difference is negated to make up positive, and
            // radians times 180/PI give degrees in -180..180. Only the last two recorded points
            // count here, and only near-vertical motion, strictly between 45 and 135 degrees
            // either way, yields 14 or 15; anything else stays -1.
            angle = (int) ((Math.atan2((tmp1.y - tmp2.y) * -1, tmp1.x - tmp2.x) * 180) / Math.PI);
            if (45 < angle && angle < 135) {
                // 상
                ret = 14;
            } else if (-135 < angle && angle < -45) {
                // 하
                ret = 15;
            }
        } else {
            // Example: from (500,800) to (500,600) the negated dy is 200 and dx is 0, so atan2
            // gives 90 degrees and the result is 5.
            angle = (int) ((Math.atan2((end_y - start_y) * -1, end_x - start_x) * 180) / Math.PI);
            Log.d("zoom", "getLineDirection onTouchProcess angle : " + angle);

            if (-45 < angle && angle < 45) {
                // 오른쪽
                ret = 8;
            } else if (45 <= angle && angle < 135) {
                // 위
                ret = 5;
            } else if (-180 <= angle && angle < -135 || 135 <= angle && angle <= 180) {
                // 왼쪽
                ret = 7;
            } else if (-135 <= angle && angle < -45) {
                // 아래
                ret = 6;
            }
        }

        return ret;
    }

    /**
     * Classifies the whole gesture by comparing the first and last recorded points, so the samples
     * in between do not matter.
     */
    public int getOneDragStop() {
        if (mPos.size() < 2)
            return -1;

        int ret = -1;
        int size = mPos.size();
        int angle = 0;
        Point tmp = mPos.get(0);
        Point tmp1 = mPos.get(size - 1);

        if (tmp.x < TOUCH_SIDE_AREA) {
            // 왼쪽 가장자리
            angle = (int) ((Math.atan2((tmp1.y - tmp.y) * -1, tmp1.x - tmp.x) * 180) / Math.PI);
            // A mostly rightward swipe, strictly within 45 degrees of horizontal, gives 4, or 13
            // when the current activity is a CameraImageActivity; other directions leave -1.
            // Example: (40,500) to (400,520) gives about -3 degrees, hence 4.
            if (-45 < angle && angle < 45) {
                ret = 4;

                if (HIMSApplication.getCurrentActivity() instanceof CameraImageActivity)
                    ret = 13;
            }
        } else if (tmp.x > (mMetrics.widthPixels - TOUCH_SIDE_AREA)) {
            // 오른쪽 가장자리
            angle = (int) ((Math.atan2((tmp1.y - tmp.y) * -1, tmp1.x - tmp.x) * 180) / Math.PI);
            // From the right band only a mostly leftward swipe, beyond 135 degrees either way,
            // gives 44.
            if ((135 < angle || angle < -135)) {
                ret = 44;
            }
        } else if (tmp.x > TOUCH_SIDE_AREA) {
            // Every start outside the two bands gives 13, including one exactly at x =
            // TOUCH_SIDE_AREA, which reaches the final else.
            ret = 13;
        } else {
            ret = 13;
        }

        return ret;
    }

    /**
     * Drag Motion
     *
     */
    public int getTwoDragDirection() {
        // Works with a single recorded point: start and end are then the same, atan2(0, 0) is 0,
        // and the result is 25.
        if (mPos.isEmpty())
            return -1;

        int ret = -1;
        Point tmp = mPos.get(0);
        int size = mPos.size();
        Point tmp1 = mPos.get(size - 1);

        // Same sector scheme as the one-finger case, over the whole path, returning 25 right, 24
        // left, 26 up and 27 down.
        int angle = (int) ((Math.atan2((tmp1.y - tmp.y) * -1, tmp1.x - tmp.x) * 180) / Math.PI);

        if (-45 < angle && angle < 45) {
            // 오른쪽
            ret = 25;
        } else if (-180 <= angle && angle <= -135 || 135 <= angle && angle <= 180) {
            // 왼쪽
            ret = 24;
        } else if (45 <= angle && angle < 135) {
            // 상
            ret = 26;
        } else if (-135 < angle && angle <= -45) {
            // 하
            ret = 27;
        }

        return ret;
    }
    
    public int getThreeDragDirection() {
        if (mPos.isEmpty())
            return -1;

        int ret = -1;
        Point tmp = mPos.get(0);
        int size = mPos.size();
        Point tmp1 = mPos.get(size - 1);

        // Same sectors as getTwoDragDirection, with codes 36 right, 35 left, 33 up and 34 down.
        int angle = (int) ((Math.atan2((tmp1.y - tmp.y) * -1, tmp1.x - tmp.x) * 180) / Math.PI);
        
        Log.d("zoom", "getLineDirection onTouchProcess Three point angle : " + angle);
        
        if (-45 < angle && angle < 45) {
            // 오른쪽
            ret = 36;
        } else if (-180 <= angle && angle <= -135 || 135 <= angle && angle <= 180) {
            // 왼쪽
            ret = 35;
        } else if (45 <= angle && angle < 135) {
            // 상
            ret = 33;
        } else if (-135 < angle && angle <= -45) {
            // 하
            ret = 34;
        }

        return ret;
    }

    /**
     * The byte is widened into msg.arg1 with its sign, so a negative byte arrives as a negative
     * int; what carries the gesture or protocol id.
     */
    public void sendMessage(int arg1, byte arg2) {
        Message msg = Message.obtain();
        msg.what = arg1;
        msg.arg1 = arg2;
        mContext.sendTouchEvent(msg);
    }

    /**
     * Adds a second byte in arg2, which carries the drag-distance step.
     */
    public void sendMessage(int arg1, byte arg2, byte arg3) {
        Message msg = Message.obtain();
        msg.what = arg1;
        msg.arg1 = arg2;
        msg.arg2 = arg3;
        mContext.sendTouchEvent(msg);
    }

    
    public boolean isCircle() {
        int in = 0;
        int ount = 0;
        
        double x1 = 0;
        double x2 = 0;
        
        Point maxW = new Point();
        Point minW = new Point();        
        // The minimum trackers start at 10000 so real screen points replace them; the maxima start
        // at (0,0).
        minW.y = minW.x = 10000;
        
        Point maxH = new Point();
        Point minH = new Point();
        minH.y = minH.x = 10000;
        
        // Keeps the points holding the extreme x and y values; on ties the earlier point stays
        // because the comparisons are strict.
        for (int i = 0; i < mPos.size(); i++) {
            Point p = mPos.get(i);

            if (maxW.x < p.x)
                maxW = p;
            
            if (minW.x > p.x)
                minW = p;
            
            if (maxH.y < p.y)
                maxH = p;
            
            if (minH.y > p.y)
                minH = p;
        }
        
        int sw = Math.abs(maxW.x - minW.x);
        int sh = Math.abs(maxH.y - minH.y);
                
        // Centre of the bounding box, e.g. x from 100 to 300 gives wx = 200.
        int wx = Math.abs(maxW.x + minW.x) /2 ;
        int wy = Math.abs(maxH.y + minH.y) /2 ;
        
        // Along the longer side, x1 is the squared half-span and x2 the squared radius 16.5% of
        // the span further in, forming a ring; e.g. a span of 200 gives x1 = 100*100 = 10000 and
        // x2 = 67*67 = 4489.
        if (sw > sh) {
            x1 = Math.pow(maxW.x - wx, 2);            
            x2 = Math.pow((maxW.x - ((double) sw * 0.165)) - wx, 2);
        } else {
            x1 = Math.pow(maxH.y - wy, 2);
            x2 = Math.pow((maxH.y - ((double) sh * 0.165)) - wy, 2);
        }
                
        // Points whose squared distance from the centre falls strictly inside that ring count as
        // in, all others as ount.
        for (int i = 0; i < mPos.size(); i++) {
            Point p = mPos.get(i);

            double px = Math.pow(p.x - wx, 2);
            double py = Math.pow(p.y - wy, 2);
            double cal = px + py;
                       
            if (x2 < cal && cal < x1) {
                in++;
            }
            else
                ount++;
        }
        
        
        // The share of points inside the ring is only logged; the return value does not depend on
        // it.
        Log.d("touch","in : " + in + " ount : " + ount + " % : " + ((double)in/(double)mPos.size()*100));
        
        return true;
    }    
}
