/*
 * Holds one control point of the animation, together with the layout of its database row: a start,
 * an end and an animated position that setTempo places on the straight line between them, plus a
 * still flag and a selection flag. A point built as still keeps its end on its start, so it never
 * moves and draws no arrow. The draw methods paint the dot at the start and the arrow from start
 * to end, dividing their sizes by the zoom scale; equality and hashing use only the start
 * position.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A point of the photo: a start position, an end (the arrow's head) and the animated position
 * between them. A still point never leaves its start.
 */
public class Point {
    public static final String TABLE = "tb_ponto";
    /**
     * Columns mirror the fields: start and end coordinates as REAL, the still flag as INTEGER 0 or
     * 1, and id_projeto tying each row to its project.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "id_projeto INTEGER, x_inicial REAL, y_inicial REAL, x_final REAL, y_final REAL, estatico INTEGER)";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;

    private static final float RAIO = 6f;
    private static final float STROKE = 3f;
    private static final float PONTA_SETA = 12f;
    /**
     * One Paint is shared by every Point, so each draw method sets its own style, colour and alpha
     * before drawing.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Stays -1 until a database row id is assigned.
     */
    private long id = -1;
    private float xInit, yInit, xFim, yFim, x, y;
    private boolean estatico;
    private boolean selecionado = false;

    public Point(float x, float y, boolean estatico) {
        // The end starts on the start, so a point built here has a zero-length arrow until
        // setDestino moves its end.
        this(x, y, x, y);
        this.estatico = estatico;
    }

    public Point(float x1, float y1, float x2, float y2) {
        this.xInit = this.x = x1;
        this.yInit = this.y = y1;
        this.xFim = x2;
        this.yFim = y2;
        this.estatico = false;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public float getXInit() {
        return xInit;
    }

    public float getYInit() {
        return yInit;
    }

    public float getXFim() {
        return xFim;
    }

    public float getYFim() {
        return yFim;
    }

    /** Animated position, set by setTempo. */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean isEstatico() {
        return estatico;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    /** Sets the arrow's end; a still point keeps its end on its start. */
    public void setDestino(float x, float y) {
        if (!estatico) {
            this.xFim = x;
            this.yFim = y;
        }
    }

    /** Moves the animated position along the arrow: fracao 0 is the start, 1 the end. */
    public void setTempo(float fracao) {
        // Linear interpolation: start (10, 20), end (30, 60) and fracao 0.5 give (20, 40).
        this.x = xInit + (xFim - xInit) * fracao;
        this.y = yInit + (yFim - yInit) * fracao;
    }

    public double distanciaPara(Point p) {
        // Measures between start positions only and ignores the animated position.
        return Math.hypot(p.xInit - xInit, p.yInit - yInit);
    }

    public boolean naCircunferencia(Point centro, double raio) {
        return distanciaPara(centro) <= raio;
    }

    public Point getCopy(float escala) {
        Point p = new Point(xInit * escala, yInit * escala, xFim * escala, yFim * escala);
        // Selection is not copied, and the copy's animated position sits on its scaled start.
        p.estatico = estatico;
        p.id = id;
        return p;
    }

    public void desenharPonto(Canvas canvas, int alpha, float escala) {
        paint.setStyle(Paint.Style.FILL);
        // Selection takes priority over the still colour: selected points are red, other still
        // points blue, and the rest white.
        paint.setColor(selecionado ? Color.RED : (estatico ? Color.BLUE : Color.WHITE));
        paint.setAlpha(alpha);
        // Dividing by escala keeps the on-screen size fixed when the canvas is zoomed: at escala 2
        // the radius is 3 image pixels.
        canvas.drawCircle(xInit, yInit, RAIO / escala, paint);
    }

    public void desenharSeta(Canvas canvas, int alpha, float escala) {
        if (estatico || (xFim == xInit && yFim == yInit)) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE / escala);
        paint.setColor(selecionado ? Color.RED : Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawLine(xInit, yInit, xFim, yFim, paint);
        double angulo = Math.atan2(yFim - yInit, xFim - xInit);
        float ponta = PONTA_SETA / escala;
        Path path = new Path();
        path.moveTo(xFim, yFim);
        // The two barbs run back from the tip at 30 degrees on either side of the arrow's
        // direction, each ponta long.
        path.lineTo((float) (xFim - ponta * Math.cos(angulo - Math.PI / 6)), (float) (yFim - ponta * Math.sin(angulo - Math.PI / 6)));
        path.lineTo((float) (xFim - ponta * Math.cos(angulo + Math.PI / 6)), (float) (yFim - ponta * Math.sin(angulo + Math.PI / 6)));
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    /** Points are equal when they start at the same position. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Point && ((Point) obj).xInit == xInit && ((Point) obj).yInit == yInit;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(xInit) + Float.floatToIntBits(yInit);
    }
}
