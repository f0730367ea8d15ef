/*
 * Runs the editor's tool bar and paint mask through one shared instance, which init creates once
 * and rebinds to each new activity. A tool click hides the sub-panels, highlights one button,
 * stops any preview, stores a numeric tool code in typeElement and reports the choice to a
 * ToolsListener. Two seek bars turn drags into a brush radius, a sequence length or a preview
 * duration and report those as well. addMask, deleteMask and setSelecionando take positions and a
 * scale, and maskPaint then draws the mask, the dashed selection box and the brush circle onto an
 * overlay bitmap. The inner MaskController owns the mask bitmap and returns the pixels each brush
 * stroke changed.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;

import java.text.NumberFormat;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.AAEUSOFTWORDS_DilipMasterClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.R;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.activity.AAEUSOFTWORDS_ActivityEditor;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.TriangleBitmap;

/**
 * Registered as the click handler of every tool view, so one onClick switch dispatches them all by
 * view id.
 */
public class AAEUSOFTWORDS_FunctionController implements View.OnClickListener {


    public static boolean isFubction = false;
    /**
     * Preview duration bounds in milliseconds. The speed bar spans their difference of 8000, so
     * each progress step changes the duration by exactly 1 ms.
     */
    public static final int MAX_TEMPO_PREVIEW = 10000;
    public static final int MIN_TEMPO_PREVIEW = 2 * 1000;
    /**
     * Sequence length bounds. The shared size bar stores the value offset by MIN_SEQUENCE, so its
     * progress runs 0..216.
     */
    public static final int MAX_SEQUENCE = 240;
    public static final int MIN_SEQUENCE = 24;
    private static final int INIT_SEQUENCE = 64;
    private static final int INIT_ALPHA_MASK = 150;
    /**
     * Shared instance. getMask, getTempoPreview, getAlphaMask and getColorMask fall back to
     * defaults while it is null, but getRaioMask dereferences it directly and needs init to have
     * run.
     */
    private static AAEUSOFTWORDS_FunctionController controller;
    private static float STROKE_INIT = 4.0f;
    public Activity activity;
    /**
     * Brush radius, 3..100 when set from the bar. It is divided by the caller's scale before it is
     * drawn on image-sized bitmaps. It survives init because restartDefinitions does not reset it.
     */
    public int raioMask = 20;
    /**
     * Sequence length, 24..240 when set from the bar. It also sets the width of the preview arrow
     * bitmap.
     */
    public int sequenceValues = INIT_SEQUENCE;
    public ImageView fab_delete;
    public ImageView img_detail_top;
    /**
     * Preview duration in ms, derived from the speed bar: progress 0 gives 10000 and progress 8000
     * gives 2000.
     */
    public int tempoPreview = MAX_TEMPO_PREVIEW;
    /**
     * Tool code set by onClick: 0 none or unknown, 1 motion, 3 mask, 4 selection, 5 sequence, 6
     * eraser, 7 zoom. The size bar listener and getRaioRepresentacao branch on it.
     */
    public int typeElement = 0;


    public ToolsListener toolsListener;

    private MaskController maskController;
    private SeekBar seekMaskEraser;
    private SeekBar seekPreviewSpeed;
    private RelativeLayout rl_seekmaskEraser;
    private RelativeLayout rl_seekPreviewSpeed;
    private LinearLayout ll_motion;
    private LinearLayout ll_sequence;
    private LinearLayout ll_delete;
    private LinearLayout ll_zoom;
    private LinearLayout ll_mask;
    private LinearLayout ll_eraser;
    private ImageView img_zoom;
    private int alphaMask = INIT_ALPHA_MASK;
    private boolean enabled = true;
    private int ferramentaAtual = -1;
    private Paint paintSelect;
    private Paint paintMotion;
    private boolean isApagandoMascara = false;
    private Paint paintRepresMotion;
    private boolean isMascarando = false;
    /**
     * Last brush position given to addMask or deleteMask. maskPaint draws the cursor circle here.
     */
    private float xPose, yPose;

    private boolean isSelecionando = false;
    /**
     * Selection corners as given, not normalized. maskPaint draws the box straight from them, and
     * Canvas.drawRect accepts either corner order.
     */
    private Point selecaoInicial;
    private Point selecaoFinal;
    private boolean playingPreview = false;
    private boolean showDetalhes = false;

    private AAEUSOFTWORDS_FunctionController() {

    }

    /**
     * Creates the singleton only on the first call. Later calls reuse it, swap in the new activity
     * and rebuild views, paints and the mask controller. The listener, tool code, radius, sequence
     * length and duration carry over.
     */
    public static AAEUSOFTWORDS_FunctionController init(Activity activity) {

        if (controller == null) {
            controller = new AAEUSOFTWORDS_FunctionController();
        }
        controller.activity = activity;

        controller.restartDefinitions();

        return controller;
    }


    @Override
    public void onClick(View v) {

        // Hides both sub-panels and the delete button before dispatching, so each branch shows
        // only what its tool needs. The eraser flag is cleared here and set again only by the
        // erase branch.
        rl_seekmaskEraser.setVisibility(View.INVISIBLE);
        rl_seekPreviewSpeed.setVisibility(View.INVISIBLE);
        fab_delete.setVisibility(View.INVISIBLE);
        isApagandoMascara = false;
        switch (v.getId()) {

            // The delete button leaves typeElement unchanged, so the active tool stays selected
            // after a deletion.
            case R.id.fab_delete:
                stopPreview();
                toolsListener.onPressDelete();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);
                break;

            case R.id.ll_delete:

                apagarSelecao();
                ll_motion.setBackground(activity.getResources().getDrawable(R.drawable.motion_unpress));
                ll_sequence.setBackground(activity.getResources().getDrawable(R.drawable.sequence_unpress));
                ll_delete.setBackground(activity.getResources().getDrawable(R.drawable.edtdelete_press));
                ll_mask.setBackground(activity.getResources().getDrawable(R.drawable.mask_unpress));
                ll_zoom.setBackground(activity.getResources().getDrawable(R.drawable.zoom_unpress));
                img_zoom.setImageResource(R.drawable.zoom);
                ll_eraser.setBackground(activity.getResources().getDrawable(R.drawable.eraser_unpress));
                stopPreview();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);

                // Selection tool. The size bar stays hidden because this branch does not show it.
                typeElement = 4;
                toolsListener.onPressSelecao();
                break;

            case R.id.ll_erase:

                apagarSelecao();
                ll_motion.setBackground(activity.getResources().getDrawable(R.drawable.motion_unpress));
                ll_sequence.setBackground(activity.getResources().getDrawable(R.drawable.sequence_unpress));
                ll_zoom.setBackground(activity.getResources().getDrawable(R.drawable.zoom_unpress));
                ll_delete.setBackground(activity.getResources().getDrawable(R.drawable.edtdelete_unpress));
                ll_mask.setBackground(activity.getResources().getDrawable(R.drawable.mask_unpress));
                img_zoom.setImageResource(R.drawable.zoom);
                ll_eraser.setBackground(activity.getResources().getDrawable(R.drawable.eraser_press));

                stopPreview();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);

                // Eraser and mask share the size bar as a radius control. Max 97 plus the offset
                // of 3 gives radii 3..100; the default radius 20 shows as progress 17.
                isApagandoMascara = true;
                typeElement = 6;
                rl_seekmaskEraser.setVisibility(View.VISIBLE);
                seekMaskEraser.setMax(97);
                seekMaskEraser.setProgress(raioMask - 3);

                toolsListener.onPressApagarMascara();
                toolsListener.onChangeRaioMascara(getRaioMask(), getRaioRepresentacao());
                break;

            case R.id.ll_mask:

                apagarSelecao();
                ll_motion.setBackground(activity.getResources().getDrawable(R.drawable.motion_unpress));
                ll_sequence.setBackground(activity.getResources().getDrawable(R.drawable.sequence_unpress));
                ll_delete.setBackground(activity.getResources().getDrawable(R.drawable.edtdelete_unpress));
                ll_zoom.setBackground(activity.getResources().getDrawable(R.drawable.zoom_unpress));
                img_zoom.setImageResource(R.drawable.zoom);
                ll_mask.setBackground(activity.getResources().getDrawable(R.drawable.mask_press));
                ll_eraser.setBackground(activity.getResources().getDrawable(R.drawable.eraser_unpress));
                stopPreview();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);
                typeElement = 3;
                rl_seekmaskEraser.setVisibility(View.VISIBLE);
                seekMaskEraser.setMax(97);
                seekMaskEraser.setProgress(raioMask - 3);

                toolsListener.onPressMascara();
                toolsListener.onChangeRaioMascara(getRaioMask(), getRaioRepresentacao());
                break;

            case R.id.ll_motion:

                apagarSelecao();
                ll_motion.setBackground(activity.getResources().getDrawable(R.drawable.motion_press));
                ll_sequence.setBackground(activity.getResources().getDrawable(R.drawable.sequence_unpress));
                ll_zoom.setBackground(activity.getResources().getDrawable(R.drawable.zoom_unpress));
                ll_delete.setBackground(activity.getResources().getDrawable(R.drawable.edtdelete_unpress));
                ll_mask.setBackground(activity.getResources().getDrawable(R.drawable.mask_unpress));
                img_zoom.setImageResource(R.drawable.zoom);
                ll_eraser.setBackground(activity.getResources().getDrawable(R.drawable.eraser_unpress));

                stopPreview();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);
                typeElement = 1;

                toolsListener.onPressSetaMovimento();

                break;

            case R.id.ll_sequence:

                apagarSelecao();
                ll_motion.setBackground(activity.getResources().getDrawable(R.drawable.motion_unpress));
                ll_sequence.setBackground(activity.getResources().getDrawable(R.drawable.sequence_press));
                ll_zoom.setBackground(activity.getResources().getDrawable(R.drawable.zoom_unpress));
                ll_delete.setBackground(activity.getResources().getDrawable(R.drawable.edtdelete_unpress));
                ll_mask.setBackground(activity.getResources().getDrawable(R.drawable.mask_unpress));
                img_zoom.setImageResource(R.drawable.zoom);
                ll_eraser.setBackground(activity.getResources().getDrawable(R.drawable.eraser_unpress));

                stopPreview();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);

                typeElement = 5;
                rl_seekmaskEraser.setVisibility(View.VISIBLE);
                // The same bar is reused for sequence length: max 240-24=216, and the default 64
                // becomes progress 40.
                seekMaskEraser.setMax(MAX_SEQUENCE - MIN_SEQUENCE);
                seekMaskEraser.setProgress(sequenceValues - MIN_SEQUENCE);

                toolsListener.onPressSetaMovSequencia();
                toolsListener.onChangeTamanhoSetaMovSequencia(sequenceValues, getSetaRepresentacao());
                break;

            // Unlike the other tool branches, zoom does not call apagarSelecao, so an existing
            // selection survives switching to zoom.
            case R.id.ll_zoom:
                ll_motion.setBackground(activity.getResources().getDrawable(R.drawable.motion_unpress));
                ll_sequence.setBackground(activity.getResources().getDrawable(R.drawable.sequence_unpress));
                ll_delete.setBackground(activity.getResources().getDrawable(R.drawable.edtdelete_unpress));
                ll_zoom.setBackground(activity.getResources().getDrawable(R.drawable.zoom_press));
                img_zoom.setImageResource(R.drawable.zoom);
                ll_mask.setBackground(activity.getResources().getDrawable(R.drawable.mask_unpress));
                ll_eraser.setBackground(activity.getResources().getDrawable(R.drawable.eraser_unpress));
                stopPreview();
                AAEUSOFTWORDS_ActivityEditor.img_play.setImageResource(R.drawable.img_play_stopped);
                typeElement = 7;
                toolsListener.onPressZoom();
                break;

            // Any other id, such as a view that registers this listener but has no case, clears
            // the tool code to "none".
            default:
                typeElement = 0;
                break;

        }
    }

    public void setSelecionando(boolean selecionando) {
        isSelecionando = selecionando;
    }

    public void setMascarando(boolean mascarando) {
        this.isMascarando = mascarando;
    }

    /**
     * Clears the selected flag on every point the effects controller iterates and hides the delete
     * button.
     */
    public void apagarSelecao() {

        AAEUSOFTWORDS_EffectsController.getInstance().iterarPontos(new AAEUSOFTWORDS_EffectsController.IteradorDePonto() {
            @Override
            public void onIterate(Point point) {
                point.setSelecionado(false);
            }
        });
        fab_delete.setVisibility(View.INVISIBLE);
    }

    /**
     * Updates the rubber-band selection from the drag start and the current point. Every point is
     * re-evaluated on each call, so points that leave the box are deselected again.
     */
    public void setSelecionando(Point inicial, Point final_t) {

        this.selecaoInicial = inicial;
        this.selecaoFinal = final_t;

        // Orders the corners as min/max so dragging in any direction yields a valid Rect.
        // Rect.contains treats left/top as inclusive and right/bottom as exclusive.
        final Rect rectSelecting = new Rect(
                Math.round(final_t.getXInit() < inicial.getXInit() ? final_t.getXInit() : inicial.getXInit()),
                Math.round(final_t.getYInit() < inicial.getYInit() ? final_t.getYInit() : inicial.getYInit()),
                Math.round(final_t.getXInit() > inicial.getXInit() ? final_t.getXInit() : inicial.getXInit()),
                Math.round(final_t.getYInit() > inicial.getYInit() ? final_t.getYInit() : inicial.getYInit())
        );
        isSelecionando = true;

        AAEUSOFTWORDS_EffectsController.getInstance().iterarPontos(new AAEUSOFTWORDS_EffectsController.IteradorDePonto() {
            @Override
            public void onIterate(Point point) {
                // Point positions are rounded to match the integer Rect. A point at x=10.4 tests
                // as 10.
                point.setSelecionado(rectSelecting.contains(Math.round(point.getXInit()), Math.round(point.getYInit())));
            }
        });

        // A drag of 24 px or less counts as a tap, so points within 24 of the release point are
        // also marked as selected.
        if (inicial.distanciaPara(final_t) <= 24.0) {

            AAEUSOFTWORDS_EffectsController.getInstance().iterarPontos(new AAEUSOFTWORDS_EffectsController.IteradorDePonto() {
                @Override
                public void onIterate(Point point) {
                    if (point.naCircunferencia(final_t, 24.0)) {
                        point.setSelecionado(true);
                        fab_delete.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }
    }

    public void setDeleteToolVisibility(boolean visible) {
        fab_delete.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Subtracts a previously returned stroke bitmap from the mask, for example one returned by the
     * addMask overload below.
     */
    public void deleteMask(Bitmap mask) {
        maskController.deleteMask(mask);
    }

    /**
     * Erases a brush circle at image position (x, y). It returns the pixels that were actually
     * removed, or null when no mask exists yet.
     */
    public Bitmap deleteMask(float x, float y, float escala) {
        this.xPose = x;
        this.yPose = y;
        return maskController.deleteMask(x, y, escala);
    }

    public void addMask(Bitmap mask) {
        maskController.addMask(mask);
    }

    /**
     * Paints a brush circle at image position (x, y) and returns only the newly covered pixels.
     * The position is kept for the cursor drawn by maskPaint.
     */
    public Bitmap addMask(float x, float y, float escala) {
        this.xPose = x;
        this.yPose = y;
        return maskController.addMask(x, y, escala);
    }

    /**
     * Renders the mask tint, then the selection box and the brush cursor onto the given overlay
     * bitmap. The overlay must be mutable, since a Canvas draws on it.
     */
    public void maskPaint(Bitmap selecaoMascara, float escalaDiminuida) {
        maskController.pintarCor(selecaoMascara);
        Canvas canvasMascaraSelecionando = new Canvas(selecaoMascara);

        float tamanhoStroke = STROKE_INIT;
        // Keeps lines the same size on screen as zoom changes, but never thinner than half of 4. A
        // scale of 0.5 gives 8 and a scale of 4 gives max(1, 2) = 2.
        tamanhoStroke = Math.max(tamanhoStroke / escalaDiminuida, tamanhoStroke / 2);

        if (selecaoInicial != null && selecaoFinal != null && isSelecionando) { // Desenhando area de selecao
            // Dash and gap lengths shrink with the scale too, in a 1:2 ratio.
            paintSelect.setPathEffect(new DashPathEffect(new float[]{TriangleBitmap.STROKE_DOT_SPACE_INIT / escalaDiminuida, 2 * TriangleBitmap.STROKE_DOT_SPACE_INIT / escalaDiminuida}, 0));
            paintSelect.setStrokeWidth(tamanhoStroke);
            canvasMascaraSelecionando.drawRect(selecaoInicial.getXInit(), selecaoInicial.getYInit(), selecaoFinal.getXInit(), selecaoFinal.getYInit(), paintSelect);
        }

        if (isMascarando) {
            paintMotion.setStrokeWidth(tamanhoStroke);
            // The cursor is drawn only while masking is flagged, at the last brush position and
            // with the same radius/scale that addMask and deleteMask use.
            canvasMascaraSelecionando.drawCircle(xPose, yPose, getRaioMask() / escalaDiminuida, paintMotion);
        }
    }

    /**
     * A null argument drops the current mask. Otherwise a mutable copy becomes the new mask.
     */
    public void setMotionInic(Bitmap initial) {
        if (initial == null) {
            maskController.clearMask();
        } else {
            maskController.setMask(initial);
        }
    }

    /**
     * Returns the live mask bitmap held by MaskController, or null before init or after the mask
     * was cleared.
     */
    public static Bitmap getMask() {
        return controller != null ? controller.maskController.mask : null;
    }

    public int getTamMovSequencia() {
        return this.sequenceValues;
    }

    /**
     * Requires init to have run, since controller is dereferenced without a check.
     */
    public static int getRaioMask() {
        return controller.raioMask;
    }

    public int getTipoFerramenta() {
        return typeElement;
    }

    public boolean isPlayingPreview() {
        return playingPreview;
    }

    /**
     * The listener check lets this run before a listener is set, which restartDefinitions-driven
     * clicks may rely on.
     */
    public void stopPreview() {
        playingPreview = false;
        rl_seekPreviewSpeed.setVisibility(View.INVISIBLE);
        if (toolsListener != null) {
            toolsListener.onStopPreview();
        }
    }

    /**
     * The toast does not stop the preview: the flag, the speed bar and the listener call still
     * follow when no tool is chosen.
     */
    public void playPreview() {
        playingPreview = true;

        if (typeElement == 0) {
            AAEUSOFTWORDS_DilipMasterClass.ShowErrorToast(activity, "Please select area first!");
        }
        rl_seekPreviewSpeed.setVisibility(View.VISIBLE);
        if (toolsListener != null) {
            toolsListener.onPlayPreview();
        }
    }

    public boolean isApagandoMascara() {
        return isApagandoMascara;
    }

    public void setSubToolTamanhoPincelVisibility(boolean visible) {
        rl_seekmaskEraser.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSubToolVelocidadeVisibility(boolean visible) {
        rl_seekPreviewSpeed.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds all views for the current activity and rebuilds paints and a fresh MaskController, so
     * any earlier mask bitmap is left behind. It ends with the sub-panels hidden, the preview flag
     * off and the mask alpha reapplied from alphaMask.
     */
    public void restartDefinitions() {

        maskController = new MaskController();
        img_detail_top = activity.findViewById(R.id.img_detail_top);
        img_detail_top.setVisibility(View.INVISIBLE);
        paintSelect = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSelect.setFilterBitmap(true);
        paintSelect.setStyle(Paint.Style.STROKE);
        paintSelect.setColor(Color.WHITE);
        paintSelect.setStrokeWidth(STROKE_INIT);

        paintMotion = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMotion.setFilterBitmap(true);
        paintMotion.setStyle(Paint.Style.STROKE);
        paintMotion.setColor(Color.WHITE);
        paintMotion.setStrokeWidth(STROKE_INIT);

        paintRepresMotion = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRepresMotion.setFilterBitmap(true);
        paintRepresMotion.setStyle(Paint.Style.FILL);
        paintRepresMotion.setAlpha(maskController.getAlpha());
        paintRepresMotion.setColor(maskController.getColor());

        ll_motion = activity.findViewById(R.id.ll_motion);
        // Tool buttons start disabled and become clickable through setEnabled(true).
        ll_motion.setEnabled(false);
        ll_motion.setOnClickListener(this);
        ll_sequence = activity.findViewById(R.id.ll_sequence);
        ll_sequence.setEnabled(false);
        ll_sequence.setOnClickListener(this);
        ll_delete = activity.findViewById(R.id.ll_delete);
        ll_delete.setEnabled(false);
        ll_delete.setOnClickListener(this);
        img_zoom = activity.findViewById(R.id.img_zoom);
        ll_zoom = activity.findViewById(R.id.ll_zoom);
        ll_zoom.setEnabled(false);
        ll_zoom.setOnClickListener(this);
        ll_mask = activity.findViewById(R.id.ll_mask);
        ll_mask.setEnabled(false);
        ll_mask.setOnClickListener(this);
        ll_eraser = activity.findViewById(R.id.ll_erase);
        ll_eraser.setEnabled(false);
        ll_eraser.setOnClickListener(this);
        fab_delete = activity.findViewById(R.id.fab_delete);
        fab_delete.setVisibility(View.INVISIBLE);
        fab_delete.setImageResource(R.drawable.img_remove);

        fab_delete.setOnClickListener(this);

        seekMaskEraser = activity.findViewById(R.id.seekMaskEraser);
        seekMaskEraser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change values. Programmatic setProgress calls from onClick just
                // position the thumb.
                if (fromUser) {
                    switch (typeElement) {
                        case 3:
                        case 6:
                            raioMask = progress + 3; // Equivale a 3 -> 100
                            toolsListener.onChangeRaioMascara(raioMask, getRaioRepresentacao());
                            break;
                        case 5:
                            sequenceValues = MIN_SEQUENCE + progress;
                            toolsListener.onChangeTamanhoSetaMovSequencia(sequenceValues, getSetaRepresentacao());
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Fires for whichever tool owns the bar and always reports the current sequence length
            // with a null bitmap.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                toolsListener.onChangeTamanhoSetaMovSequencia(sequenceValues, null);
            }
        });

        seekPreviewSpeed = activity.findViewById(R.id.seekPreviewSpeed);
        // Max 8000, so the ratio below is progress/8000 and the duration equals 10000 minus
        // progress.
        seekPreviewSpeed.setMax(MAX_TEMPO_PREVIEW - MIN_TEMPO_PREVIEW);
        seekPreviewSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 6000 gives 10000 - round(0.75 * 8000) = 4000 ms. It is computed for
                // programmatic changes too, which setTempoPreview depends on.
                tempoPreview = MAX_TEMPO_PREVIEW - Math.round((progress / (float) seekBar.getMax()) * (MAX_TEMPO_PREVIEW - MIN_TEMPO_PREVIEW));

                // On user drags, builds a round bubble the size of img_detail_top showing the
                // duration in seconds with at most one decimal, in the default locale's format
                // (4000 becomes "4s" and 4500 becomes "4.5s").
                if (fromUser) {
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(1);
                    Bitmap np = Bitmap.createBitmap(img_detail_top.getWidth(), img_detail_top.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(np);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    paint.setColor(ResourcesCompat.getColor(activity.getResources(), R.color.lightColorPrimary, null));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(np.getWidth() / 2, np.getHeight() / 2, (canvas
                            .getHeight() / 2) - 2, paint);
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(4);
                    canvas.drawCircle(np.getWidth() / 2, np.getHeight() / 2, (canvas
                            .getHeight() / 2) - 2, paint);
                    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(60);
                    textPaint.setFakeBoldText(true);
                    // Offsets the baseline by half of ascent+descent so the text is centred
                    // vertically on the circle's centre.
                    float yNumber = Math.round(canvas.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f);
                    canvas.drawText(format.format(tempoPreview / 1000f) + "s", Math.round(canvas.getWidth() / 2f), yNumber, textPaint);
                    img_detail_top.setImageBitmap(np);
                    toolsListener.onTempoChanging(tempoPreview);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The bubble shows only while the thumb is held. onTempoChanging reports every
                // step during the drag and onTempoAlterado reports the final value on release.
                img_detail_top.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                img_detail_top.setVisibility(View.INVISIBLE);
                toolsListener.onTempoAlterado(tempoPreview);
            }
        });

        rl_seekmaskEraser = activity.findViewById(R.id.rl_seekmaskEraser);
        rl_seekmaskEraser.setVisibility(View.INVISIBLE);
        rl_seekPreviewSpeed = activity.findViewById(R.id.rl_seekPreviewSpeed);
        rl_seekPreviewSpeed.setVisibility(View.INVISIBLE);
        maskController.clearMask();
        maskController.setAlpha(alphaMask);
        playingPreview = false;
    }

    /**
     * Builds a preview image of the sequence arrow: width sequenceValues+10 and height 10, with a
     * Point made from (5,5) and (sequenceValues+5,5), leaving 5 px margins. A length of 64 gives a
     * 74x10 bitmap.
     */
    public Bitmap getSetaRepresentacao() {
        Bitmap bs = Bitmap.createBitmap(sequenceValues + 10, 10, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bs);

        Point setaDesenhada = new Point(5f, 5f, sequenceValues + 5, 5f);
        setaDesenhada.desenharPonto(canvas, 255, 1f);
        setaDesenhada.desenharSeta(canvas, 255, 1f);

        return bs;
    }

    /**
     * Builds a brush preview sized 2r+8 square. Radius 20 gives 48x48, centred at (24,24), and the
     * 4 px margin leaves room for the outline stroke. The fill is red for the mask tool and green
     * for every other tool, including the eraser.
     */
    public Bitmap getRaioRepresentacao() {
        Bitmap effect = Bitmap.createBitmap(
                Math.round(getRaioMask() * 2 + STROKE_INIT * 2),
                Math.round(getRaioMask() * 2 + STROKE_INIT * 2),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(effect);
        // Restores the base stroke width, because maskPaint scales this shared paint.
        paintMotion.setStrokeWidth(STROKE_INIT);
        if (typeElement == 3) {
            paintRepresMotion.setColor(Color.RED);
        } else {
            paintRepresMotion.setColor(Color.GREEN);
        }
        canvas.drawCircle(Math.round(effect.getWidth() / 2f), Math.round(effect.getHeight() / 2f), getRaioMask(), paintRepresMotion);
        canvas.drawCircle(Math.round(effect.getWidth() / 2f), Math.round(effect.getHeight() / 2f), getRaioMask(), paintMotion);
        return effect;
    }

    /**
     * Moves the bar to progress MAX-tempo so the listener recomputes the same value (4000 becomes
     * progress 6000, then 4000). Stepping through 1 and 2 first makes the final call a change, so
     * onProgressChanged fires. Values outside 2000..10000 are clamped by the bar, and tempoPreview
     * is overwritten with the clamped duration.
     */
    public void setTempoPreview(int tempoPreview) {
        this.tempoPreview = tempoPreview;
        seekPreviewSpeed.setProgress(1);
        seekPreviewSpeed.setProgress(2);
        seekPreviewSpeed.setProgress(MAX_TEMPO_PREVIEW - tempoPreview);
    }

    public static int getTempoPreview() {
        return controller != null ? controller.tempoPreview : MAX_TEMPO_PREVIEW;
    }

    /**
     * Only stores the value. It reaches the mask paint at the next restartDefinitions.
     */
    public void setAlphaMask(int alphaMask) {
        this.alphaMask = alphaMask;
    }

    public static int getAlphaMask() {
        return controller != null ? controller.alphaMask : INIT_ALPHA_MASK;
    }

    public static int getColorMask() {
        return controller != null ? controller.maskController.getColor() : Color.RED;
    }

    public void setToolsListener(ToolsListener toolsListener) {
        this.toolsListener = toolsListener;
    }

    /**
     * The reset branch runs only when the stored flag goes from false to true. It clears the
     * preview flag without calling onStopPreview. The buttons follow the argument on every call.
     */
    public void setEnabled(boolean enabled) {

        if (enabled && !this.enabled) {
            playingPreview = false;
            rl_seekmaskEraser.setVisibility(View.INVISIBLE);
            rl_seekPreviewSpeed.setVisibility(View.INVISIBLE);
            fab_delete.setVisibility(View.INVISIBLE);
        }

        this.enabled = enabled;
        ll_zoom.setEnabled(enabled);
        ll_motion.setEnabled(enabled);
        ll_sequence.setEnabled(enabled);
        ll_mask.setEnabled(enabled);
        ll_eraser.setEnabled(enabled);
        ll_delete.setEnabled(enabled);
        img_zoom.setEnabled(enabled);

    }

    /**
     * Callbacks for tool presses, size bar changes and preview play, stop and speed changes.
     */
    public interface ToolsListener {

        void onPressSelecao();

        void onPressDelete();

        void onPressZoom();

        void onPressEsbilizar();

        void onPressMascara();

        void onPressSetaMovimento();

        void onPressSetaMovSequencia();

        void onPressApagarMascara();

        /**
         * The bitmap argument is null when this is called at the end of a size-bar drag.
         */
        void onChangeTamanhoSetaMovSequencia(int sequenceDimen, Bitmap tamanhoAtual);

        void onChangeRaioMascara(int raioMask, Bitmap representacao);

        void onPlayPreview();

        void onStopPreview();

        void onTempoChanging(int tempo);

        void onTempoAlterado(int tempo);
    }

    /**
     * Inner class holding the persistent mask bitmap and its canvas. The stroke methods return the
     * pixels they changed, which the Bitmap overloads can later apply or remove.
     */
    private class MaskController {

        private static final String BUNDLE_MASK = "BUNDLE_MASK";
        public Bitmap mask;
        private Paint paintMask = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Canvas canvasMask;
        private Paint paintRepresentacaoMask = new Paint(Paint.ANTI_ALIAS_FLAG);

        protected MaskController() {
            paintRepresentacaoMask.setAntiAlias(true);
            paintRepresentacaoMask.setFilterBitmap(true);
            paintRepresentacaoMask.setStyle(Paint.Style.FILL);
            paintRepresentacaoMask.setAlpha(INIT_ALPHA_MASK);
            paintRepresentacaoMask.setColor(Color.RED);
            paintRepresentacaoMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            paintMask.setStyle(Paint.Style.FILL);
            paintMask.setFilterBitmap(true);
            paintMask.setColor(Color.RED);
        }

        /**
         * Copies into a mutable ARGB_8888 bitmap, because a Canvas can only draw on a mutable one.
         */
        public void setMask(Bitmap mask) {
            this.mask = mask.copy(Bitmap.Config.ARGB_8888, true);
            canvasMask = new Canvas(this.mask);
        }

        /**
         * Composites the mask over the target using the representation paint's colour and alpha in
         * SRC_OVER mode.
         */
        public void pintarCor(Bitmap targetBitmap) {
            if (mask != null) {
                Canvas canvas = new Canvas(targetBitmap);
                canvas.drawBitmap(mask, 0, 0, paintRepresentacaoMask);
            }
        }

        /**
         * Creates the mask lazily at the effects controller's image size, then draws the part over
         * it with plain SRC_OVER. This restores pixels returned by deleteMask(x, y, escala).
         */
        public void addMask(Bitmap maskPart) {
            if (mask == null) {
                mask = Bitmap.createBitmap(AAEUSOFTWORDS_EffectsController.getImagemWidth(),
                        AAEUSOFTWORDS_EffectsController.getImagemHeight(), Bitmap.Config.ARGB_8888);
                canvasMask = new Canvas(mask);
            }
            paintMask.setXfermode(null);
            canvasMask.drawBitmap(maskPart, 0, 0, paintMask);
        }

        /**
         * Radius is raioMask divided by the scale: radius 20 at scale 2 covers 10 image pixels.
         */
        public Bitmap addMask(float x, float y, float escala) {
            if (mask == null) {
                mask = Bitmap.createBitmap(AAEUSOFTWORDS_EffectsController.getImagemWidth(),
                        AAEUSOFTWORDS_EffectsController.getImagemHeight(), Bitmap.Config.ARGB_8888);
                canvasMask = new Canvas(mask);
            }
            // The local bitmap shadows the field. The circle is drawn on it, then DST_OUT with the
            // current mask removes pixels that were already masked, so only the new coverage is
            // returned.
            Bitmap mask = Bitmap.createBitmap(this.mask.getWidth(), this.mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            paintMask.setXfermode(null);
            canvas.drawCircle(x, y, AAEUSOFTWORDS_FunctionController.getRaioMask() * (1 / escala), paintMask);
            paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(this.mask, 0, 0, paintMask);
            paintMask.setXfermode(null);
            // Only after the difference is taken is the circle committed to the persistent mask.
            canvasMask.drawCircle(x, y, AAEUSOFTWORDS_FunctionController.getRaioMask() * (1 / escala), paintMask);
            return mask;
        }

        /**
         * DST_OUT removes wherever the part has alpha. It does nothing without a mask or a part.
         */
        public void deleteMask(Bitmap maskPart) {
            if (mask != null && maskPart != null) {
                paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvasMask.drawBitmap(maskPart, 0, 0, paintMask);
            }
        }

        /**
         * DST_IN keeps only the part of the circle where the mask existed, which are the pixels
         * about to be erased. CLEAR then makes that circle transparent in the persistent mask.
         */
        public Bitmap deleteMask(float x, float y, float escala) {
            if (mask == null) {
                return null;
            }
            Bitmap mask = Bitmap.createBitmap(this.mask.getWidth(), this.mask.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            paintMask.setXfermode(null);
            canvas.drawCircle(x, y, AAEUSOFTWORDS_FunctionController.getRaioMask() * (1 / escala), paintMask);
            paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(this.mask, 0, 0, paintMask);
            paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvasMask.drawCircle(x, y, AAEUSOFTWORDS_FunctionController.getRaioMask() * (1 / escala), paintMask);
            return mask;
        }

        public void setColor(int color) {
            paintRepresentacaoMask.setColor(color);
        }

        public int getColor() {
            return paintRepresentacaoMask.getColor();
        }

        public void setAlpha(int alphaMask) {
            paintRepresentacaoMask.setAlpha(alphaMask);
        }

        public int getAlpha() {
            return paintRepresentacaoMask.getAlpha();
        }

        /**
         * Recycles and nulls the bitmap. The stale canvas is replaced the next time addMask sees
         * the null mask.
         */
        public void clearMask() {
            if (this.mask != null) {
                this.mask.recycle();
                this.mask = null;
            }
        }

    }
}
