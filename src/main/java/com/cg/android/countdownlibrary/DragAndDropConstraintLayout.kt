/*
 * Lets a finger drag one chosen child layout around inside this layout. A touch-down that lands on
 * the draggable layout's on-screen area, while dragging is enabled, is claimed in
 * onInterceptTouchEvent, so the rest of that gesture goes to onTouchEvent. Each move then shifts
 * the child by the finger's change in position. Up and cancel are reported to the listener. The
 * fields lastTouchX, lastTouchY and hasBeenIntercepted carry state between these two methods, and
 * each new touch-down resets them.
 */
package com.cg.android.countdownlibrary

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.roundToInt

class DragAndDropConstraintLayout: ConstraintLayout {

    /**
     * Notified only for gestures this layout has claimed: once on release and once on cancel.
     */
    interface DragAndDropListener {
        fun onUpEvent()

        fun onCancelEvent()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    var dragAndDropListener: DragAndDropListener? = null

    /**
     * The view that gets moved and that defines the area where a drag can start; while null, no
     * movement is applied.
     */
    var draggableConstraintLayout: ConstraintLayout? = null

    var isDragEnabled = true

    /**
     * Set on a claimed touch-down and cleared only when the next touch-down arrives; it decides
     * whether onTouchEvent handles events itself.
     */
    var hasBeenIntercepted = false
    var lastTouchX: Int? = 0
    var lastTouchY: Int? = 0

    /**
     * Scratch buffers reused on every hit test instead of allocating new ones per event.
     */
    val outRect = Rect()
    val location = intArrayOf(0,0)

    private fun resetFlagsForNewDownEvent() {
        hasBeenIntercepted = false
        lastTouchX = null
        lastTouchY = null
    }

    // Tests the point against the draggable layout's drawing rect shifted by its on-screen location.
    private fun withinValidRange(x: Int, y: Int): Boolean {
        draggableConstraintLayout?.getDrawingRect(outRect)
        draggableConstraintLayout?.getLocationOnScreen(location)
        outRect.offset(location[0], location[1])
        return outRect.contains(x, y)
    }

    /**
     * Returns the previous minus the current position, so for a finger moving right from 100 to
     * 110 deltaX is -10; gives zero when there is no previous point yet.
     */
    private fun calculateDeltaPositions(lastTouchX: Int?, lastTouchY: Int?, motionEvent: MotionEvent): Pair<Float, Float> {
        if (lastTouchX == null || lastTouchY == null) {
            return Pair(0f, 0f)
        }
        // Resolves the pointer the current action refers to before reading its coordinates.
        val pointerIndex = motionEvent.run { this.findPointerIndex(this.getPointerId(this.actionIndex)) }
        val currentX = motionEvent.getX(pointerIndex)
        val currentY = motionEvent.getY(pointerIndex)
        val deltaX = lastTouchX - currentX
        val deltaY = lastTouchY - currentY
        return Pair(deltaX, deltaY)
    }

    private fun generateNextLastTouchPoint(motionEvent: MotionEvent): Pair<Float, Float> {
        val pointerIndex = motionEvent.run { this.findPointerIndex(this.getPointerId(this.actionIndex)) }
        val newLastTouchX = motionEvent.getX(pointerIndex)
        val newLastTouchY = motionEvent.getY(pointerIndex)
        return Pair(newLastTouchX, newLastTouchY)
    }

    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {

        if (motionEvent != null && hasBeenIntercepted) {
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_CANCEL -> dragAndDropListener?.onCancelEvent()
                MotionEvent.ACTION_UP -> dragAndDropListener?.onUpEvent()
                MotionEvent.ACTION_MOVE -> {
                    // The delta is taken before the last point is overwritten; swapping these two
                    // steps would always yield zero.
                    val (deltaX, deltaY) = calculateDeltaPositions(lastTouchX, lastTouchY, motionEvent)
                    val (newLastTouchX, newLastTouchY) = generateNextLastTouchPoint(motionEvent)
                    // Rounding keeps sub-pixel error from building up in the stored point only;
                    // the deltas themselves stay fractional.
                    lastTouchX = newLastTouchX.roundToInt()
                    lastTouchY = newLastTouchY.roundToInt()

                    // Movement is applied when either delta is nonzero.
                    if (deltaX != 0f || deltaY != 0f) {
                        val currentX = this.draggableConstraintLayout?.x ?: 0f
                        val currentY = this.draggableConstraintLayout?.y ?: 0f
                        // Subtracting the delta moves the child with the finger: with deltaX -10,
                        // x grows by 10.
                        this.draggableConstraintLayout?.x = currentX - deltaX
                        this.draggableConstraintLayout?.y = currentY - deltaY
                    }
                }
            }
            // Every event of a claimed gesture is consumed, whatever its action, so the superclass
            // never sees it.
            return true
        }
        return super.onTouchEvent(motionEvent)
    }

    override fun onInterceptTouchEvent(motionEvent: MotionEvent?): Boolean {
        if (motionEvent != null && motionEvent.actionMasked == MotionEvent.ACTION_DOWN) {
            resetFlagsForNewDownEvent()
            val eventX = motionEvent.x.roundToInt()
            val eventY = motionEvent.y.roundToInt()
            // The rect is in screen coordinates, so the hit test uses the raw screen position
            // of the event.
            if (withinValidRange(motionEvent.rawX.roundToInt(), motionEvent.rawY.roundToInt()) && this.isDragEnabled) {
                // Stops ancestors from taking over the gesture, for example scrolling containers.
                parent.requestDisallowInterceptTouchEvent(true)
                lastTouchX = eventX
                lastTouchY = eventY
                hasBeenIntercepted = true
                // Returning true routes the rest of the gesture to this layout's onTouchEvent
                // instead of its children.
                return true
            }
        }
        return super.onInterceptTouchEvent(motionEvent)
    }
}
