/*
 * Custom view that draws a calorie gauge: a rounded panel holding a track, a shaded safe-zone band
 * with a label and marker line, a striped bar filled to the consumed share of the maximum, and a
 * row of status messages. The constructor fixes the calorie values, then
 * calculateCaloriesCompletion derives the fill, messages and state that initDrawTools reads, so
 * that order is required. All geometry is in unit coordinates from 0 to 1, which onDraw scales to
 * the view's width and height. Measuring keeps a 4:1 width-to-height ratio.
 */
package mtg.pwc.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DailyCalorieView extends View {
    public static final float SAFE_ZONE_MIN_CALS = 400.0f;
    public static final String MESSAGE_SAFE = "keep going...";
    private static final String MESSAGE_WARNING = "slow down (safe zone reached)";
    private static final String MESSAGE_DANGER = "stop (safe zone exceeded)";
    private static final String TAG = DailyCalorieView.class.getSimpleName();

    /**
     * Upper end of the scale: consumed calories and the safe bounds are divided by it to place the
     * bar and the safe band.
     */
    private float m_maxCalories;
    /**
     * Consumed share of the maximum, clamped to 0..1 so the bar never extends past the track.
     */
    private float m_calCompletion;

    /**
     * Used to determine color painting
     */
    private CALORIE_STATE m_currState;
    private String m_safeZoneText;
    private int m_consumedCalories;
    private int m_remainingCalories;
    /**
     * Amounts above this are danger, and the remaining count is measured against this value rather
     * than the maximum.
     */
    private float m_safeCaloriesEnd;
    private float m_safeCaloriesStart;

    // draw tools
    private float m_progressPaddingRight;
    /**
     * Fractions of the width left empty on each side of the bar span.
     */
    private float m_progressPaddingLeft;
    private Paint m_progressPaint;
    private Paint m_progressInnerPaint;
    private Paint m_holderPaint;
    private Paint m_holderBorderPaint;
    private Paint m_safeZonePaint;
    private Paint m_progressLightPaint;
    private Paint m_progressInnerShadowPaint;
    private Paint m_progressShadowPaint;
    private Paint m_safeZoneTextPaint;
    private RectF m_progressRect;
    private RectF m_progressInnerRect;
    private RectF m_holderRect;

    private String m_messConsume;
    private String m_messRemaing;
    private String m_messInfo;

    /**
     * Message positions in unit coordinates; drawHolder recomputes the x values after the first
     * from measured text widths.
     */
    private float m_messageTextY;
    private float m_messageRemainingTextX;
    private float m_messageConsumeTextX;
    private float m_messageInfoTextX;

    private RectF m_safeZoneRect;
    private float m_safeZoneTextY;
    private float m_safeZoneTextX;
    private float m_safeZoneLineY1;
    private float m_safeZoneLineY2;

    private Handler handler;

    public DailyCalorieView(Context context) {
        this(context, null);
    }

    public DailyCalorieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DailyCalorieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.m_safeZoneText = "Safe Zone";
        this.m_progressPaddingLeft = 0.08f;
        this.m_progressPaddingRight = 0.08f;
        // With these values the view starts in the danger state: 8000 exceeds the 1600 safe end,
        // the bar fills 8000 / 9000 ≈ 0.89 of the track, and the remaining message shows 0.
        this.m_consumedCalories = 8000;
        this.m_maxCalories = 9000.0f;
        this.m_safeCaloriesEnd = 1600.0f;
        this.m_safeCaloriesStart = 1200.0f;
        // Must run before init, because initDrawTools reads the state, completion and message
        // strings set here.
        calculateCaloriesCompletion();
        init();
    }

    private void calculateCaloriesCompletion() {
        // caloires completion
        m_calCompletion = m_consumedCalories / m_maxCalories;

        // messages
        m_messConsume = m_consumedCalories + " consumed";
        // Remaining is counted to the end of the safe zone and floored at 0, so 1600 - 1300 gives
        // 300 while 1600 - 8000 gives 0.
        int caloriesLeft = (int) (m_safeCaloriesEnd - m_consumedCalories);

        if (caloriesLeft < 0) {
            caloriesLeft = 0;
        }
        m_messRemaing = caloriesLeft + " remaining";

        // enforce feasible values
        if (m_calCompletion < 0) {
            m_calCompletion = 0.0f;
        } else if (m_calCompletion > 1) {
            m_calCompletion = 1.0f;
        }

        // decode states
        if (m_consumedCalories > m_safeCaloriesEnd) {
            // Both bounds count as warning: 1199 is safe, 1200 through 1600 is warning, and 1601
            // is danger.
            m_currState = CALORIE_STATE.STATE_DANGER;
            m_messInfo = MESSAGE_DANGER;
        } else if (m_consumedCalories < m_safeCaloriesStart) {
            m_currState = CALORIE_STATE.STATE_SAFE;
            m_messInfo = MESSAGE_SAFE;
        } else {
            m_currState = CALORIE_STATE.STATE_WARNING;
            m_messInfo = MESSAGE_WARNING;
        }
    }

    private void init() {
        handler = new Handler();
        initDrawTools();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Log.d(TAG, "Width spec: " + MeasureSpec.toString(widthMeasureSpec));
        Log.d(TAG, "Height spec: " + MeasureSpec.toString(heightMeasureSpec));

        int likelyWidth = 0;

        // Get information on how we should size
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Width takes the offered size under AT_MOST or EXACTLY and otherwise the preferred 400;
        // the height spec is read, but the height always follows the width.
        likelyWidth = chooseWidth(widthMode, widthSize);
        // height follows the preferred aspect ratio
        int desiredHeight = calculateHeight(likelyWidth);

        // Final CALCULATION
        setMeasuredDimension(likelyWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // save canvas height and with
        float scale = getWidth();
        float scaleH = getHeight();

        // Scaling by the pixel size turns every unit coordinate in the draw helpers into pixels,
        // with x and y scaled separately, so shapes stretch when the view isn't 4:1. The holder is
        // drawn first so that the bar painted next covers the track, and restore removes the scale
        // again.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scaleH);

        // draw background holder and information
        drawHolder(canvas);

        // draw progress bar
        drawProgressBar(canvas);

        canvas.restore();
    }

    private int chooseWidth(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredWidth();
        }
    }

    private int chooseHeight(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return getPreferredHeight();
        }
    }

    private int calculateHeight(int width) {

        // Multiplying by 1.0f first keeps the division in floating point, so a width of 800 gives
        // 800 / 400 * 100 = 200 and a width of 200 gives 50 rather than 0.
        int desiredHeight = (int) (1.0f * width / getPreferredWidth() * getPreferredHeight());
        return desiredHeight;
    }

    private int getPreferredWidth() {
        return 400;
    }

    private int getPreferredHeight() {
        return 100;
    }

    /**
     * Inits the draw tools
     */
    private void initDrawTools() {
        // Holder
        m_holderRect = new RectF(0.02f, 0.02f, 0.98f, 0.98f);
        m_holderPaint = new Paint();
        m_holderPaint.setAntiAlias(true);
        int HOLDER_COLOR = 0XFFC9D9A1;
        m_holderPaint.setColor(HOLDER_COLOR);
        m_holderPaint.setStyle(Style.FILL);

        m_holderBorderPaint = new Paint();
        m_holderBorderPaint.setAntiAlias(true);
        m_holderBorderPaint.setColor(Color.BLACK);
        m_holderBorderPaint.setStyle(Style.STROKE);

        // Inner Progress bar
        m_progressInnerRect = new RectF(0.07f, 0.28f, 0.93f, 0.53f);
        m_progressInnerPaint = new Paint();
        m_progressInnerPaint.setAntiAlias(true);
        m_progressInnerPaint.setColor(0XFFF3F7E6);

        m_progressInnerShadowPaint = new Paint();
        m_progressInnerShadowPaint.setAntiAlias(true);
        // In unit space this runs vertically from black at y 0.05 to the second color at 0.37, and
        // CLAMP holds the end colors outside that range, darkening the top of the track.
        Shader progressGradient = new LinearGradient(
                0,
                0.05f,
                0,
                0.37f,
                Color.BLACK,
                0X11FFFFFF, Shader.TileMode.CLAMP);
        m_progressInnerShadowPaint.setShader(progressGradient);

        m_progressPaint = new Paint();
        m_progressPaint.setAntiAlias(true);
        // SOLID style
        m_progressPaint.setStyle(Style.FILL);
        // Built from m_calCompletion, so the fill fraction has to be computed before this point.
        m_progressRect = buildProgressRect();

        m_progressShadowPaint = new Paint();
        m_progressShadowPaint.setAntiAlias(true);
        // Shades from the first color at y 0.32 toward black at 0.92, but the bar ends at 0.49, so
        // only the start of this ramp falls on it.
        Shader shadowsGradient = new LinearGradient(
                0,
                0.32f,
                0,
                0.92f,
                0X00FFFFFF,
                Color.BLACK, Shader.TileMode.CLAMP);
        m_progressShadowPaint.setShader(shadowsGradient);

        m_progressLightPaint = new Paint();
        // White fading to transparent by y 0.4 lights the upper part of the bar, which spans 0.32
        // to 0.49.
        Shader lightsGradient = new LinearGradient(
                0,
                0,
                0,
                0.4f,
                Color.WHITE,
                Color.TRANSPARENT, Shader.TileMode.CLAMP);
        m_progressLightPaint.setShader(lightsGradient);

        // Reads m_currState, so the state must already be decoded when this is called.
        adjustProgressColor();

        // Safe zone paint
        m_safeZonePaint = new Paint();
        m_safeZonePaint.setAntiAlias(true);
        m_safeZonePaint.setColor(0X55A8A7A2);
        m_safeZonePaint.setStyle(Style.FILL);

        // Safe zone text paint
        m_safeZoneTextPaint = new Paint();
        m_safeZoneTextPaint.setAntiAlias(true);
        m_safeZoneTextPaint.setColor(0XFF696969);
        m_safeZoneTextPaint.setStyle(Style.FILL);
        // Stroke width and text size are fractions of the scaled canvas, so a size of 0.045 is
        // about 4.5 pixels tall on a view 100 pixels high.
        m_safeZoneTextPaint.setStrokeWidth(0.005f);
        m_safeZoneTextPaint.setTextSize(0.045f);
        m_safeZoneTextPaint.setTypeface(Typeface.SANS_SERIF);
        m_safeZoneTextPaint.setTextScaleX(0.8f);
        m_safeZoneTextPaint.setTextAlign(Align.CENTER);

        // With the constructor values the band spans 0.08 + 0.84 * 1200/9000 ≈ 0.192 to 0.08 +
        // 0.84 * 1600/9000 ≈ 0.229, and its label and marker line are centered near 0.211.
        m_safeZoneRect = buildSafeZoneRect();
        m_safeZoneTextX = (m_safeZoneRect.left + m_safeZoneRect.right) / 2;
        m_safeZoneTextY = 0.43f;

        // The marker line reaches 0.10 above and below the track, from 0.18 to 0.63.
        m_safeZoneLineY1 = m_progressInnerRect.top - 0.10f;
        m_safeZoneLineY2 = m_progressInnerRect.bottom + 0.10f;

        // messsages
        m_messageTextY = 0.80f;
        m_messageConsumeTextX = 0.20f;
        m_messageRemainingTextX = m_messageConsumeTextX + m_safeZonePaint.measureText(m_messConsume) / getWidth();
        m_messageInfoTextX = m_messageRemainingTextX + m_safeZonePaint.measureText(m_messRemaing) / getWidth();
    }

    private void adjustProgressColor() {
        // GradientFactory supplies one stripe shader per state, and any state other than danger or
        // safe gets the warning stripes.
        GradientFactory gradFactory = new StrippedGradientFactory();
        LinearGradient stripes;
        if (m_currState == CALORIE_STATE.STATE_DANGER) {
            stripes = gradFactory.buildLinearDanger();
        } else if (m_currState == CALORIE_STATE.STATE_SAFE) {
            stripes = gradFactory.buildLinearSafe();
        } else {
            stripes = gradFactory.buildLinearWarning();
        }
        m_progressPaint.setShader(stripes);
    }

    private RectF buildSafeZoneRect() {
        // startSafe is floored at 0 and endSafe is capped at 1, and both are then mapped into the
        // bar span between the side paddings.
        float startSafe = m_safeCaloriesStart / m_maxCalories;
        if (startSafe < 0) {
            startSafe = 0.0f;
        }

        float endSafe = m_safeCaloriesEnd / m_maxCalories;
        if (endSafe > 1) {
            endSafe = 1.0f;
        }

        float barSize = 1.0f - (m_progressPaddingLeft + m_progressPaddingRight);
        float barRight = m_progressPaddingRight + barSize * endSafe;
        float barLeft = m_progressPaddingLeft + barSize * startSafe;

        RectF temp = new RectF(barLeft, 0.28f, barRight, 0.53f);

        return temp;
    }

    private RectF buildProgressRect() {
        float barSize = 1.0f - (m_progressPaddingLeft + m_progressPaddingRight);
        // Right edge = padding + completion * span, so 0.08 + 0.889 * 0.84 ≈ 0.827; the rect is
        // built once, during init.
        float barRight = m_progressPaddingRight + m_calCompletion * barSize;

        RectF temp = new RectF(m_progressPaddingLeft, 0.32f, barRight, 0.49f);

        return temp;
    }

    /**
     * Draw the holder
     */
    private void drawHolder(Canvas canvas) {
        // Recomputed on every draw, once the view has a size, so that the remaining and info
        // messages follow the consumed message. Text widths are measured with the drawing paint,
        // whose unit text size already gives unit x-coordinates.
        m_messageRemainingTextX = m_messageConsumeTextX + m_safeZoneTextPaint.measureText(m_messConsume);
        m_messageInfoTextX = m_messageRemainingTextX + m_safeZoneTextPaint.measureText(m_messRemaing);

        // draw holder shape
        canvas.drawRoundRect(m_holderRect, 0.02f, 0.08f, m_holderPaint);

        // Redraws the same rect with the stroke paint to outline the filled panel; the 0.02 by
        // 0.08 radii both come to 8 pixels on a 400 x 100 view.
        canvas.drawRoundRect(m_holderRect,
                0.02f,
                0.08f,
                m_holderBorderPaint);

        // vline
        canvas.drawLine(m_safeZoneTextX,
                m_safeZoneLineY1,
                m_safeZoneTextX,
                m_safeZoneLineY2,
                m_holderBorderPaint);

        // draw inner progress rect
        canvas.drawRoundRect(m_progressInnerRect, 0.04f, 0.55f, m_progressInnerPaint);

        // draw safe zone 
        canvas.drawRect(m_safeZoneRect, m_safeZonePaint);
        // The label is drawn before the inner shadow, so the shadow gradient is painted over it as
        // well as over the track.
        canvas.drawText(m_safeZoneText,
                m_safeZoneTextX,
                m_safeZoneTextY,
                m_safeZoneTextPaint);

        // draw shadow and border afterwards
        canvas.drawRoundRect(m_progressInnerRect, 0.04f, 0.55f,
                m_progressInnerShadowPaint);

        // ouside frame
        canvas.drawRoundRect(m_progressInnerRect, 0.04f, 0.55f,
                m_holderBorderPaint);

        // messages
        canvas.drawText(m_messConsume,
                m_messageConsumeTextX,
                m_messageTextY,
                m_safeZoneTextPaint);

        // The remaining and info messages follow the consumed one, each offset by the measured
        // width of the text before it.
        canvas.drawText(m_messRemaing,
                m_messageRemainingTextX,
                m_messageTextY,
                m_safeZoneTextPaint);

        canvas.drawText(m_messInfo,
                m_messageInfoTextX,
                m_messageTextY,
                m_safeZoneTextPaint);
    }

    /**
     * Draw progress bar and decorations
     */
    private void drawProgressBar(Canvas canvas) {
        // draw progress rect
        canvas.drawRoundRect(m_progressRect, 0.02f, 0.50f, m_progressPaint);

        // shadow
        canvas.drawRoundRect(m_progressRect,
                0.02f,
                0.50f,
                m_progressShadowPaint);

        // lights prgoress
        canvas.drawRoundRect(m_progressRect,
                0.02f,
                0.50f,
                m_progressLightPaint);

        // border again
        canvas.drawRoundRect(m_progressRect,
                0.02f,
                0.50f,
                m_holderBorderPaint);
    }

    /**
     * The three states chosen in calculateCaloriesCompletion; the current one picks the bar's
     * stripe shader and the info message.
     */
    public enum CALORIE_STATE {
        STATE_SAFE, STATE_WARNING, STATE_DANGER
    }

}
