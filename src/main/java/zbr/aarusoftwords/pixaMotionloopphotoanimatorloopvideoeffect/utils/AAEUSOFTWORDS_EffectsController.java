/*
 * Holds the editor's working set of a project's points over its image, as a process-wide singleton
 * that init replaces after stopping any running preview. The editing methods add, find, select and
 * remove points in that set, and getImagemRepresentacao renders them over the photo.
 * startAnimation runs the preview on a background thread, which renders frames through the frame
 * controller and hands each one to the main thread, waiting until the last frame was delivered
 * before making the next. stopAnimation ends the preview by clearing the shared thread field.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes.DeluxClass;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Project;

/**
 * The editor's live model: the photo, its points and the preview animation.
 */
public class AAEUSOFTWORDS_EffectsController {
    private static final int FPS = 30;
    private static AAEUSOFTWORDS_EffectsController instance;

    private final Bitmap imagem;
    private final List<Point> listaPontos;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int tempoAnimacao = AAEUSOFTWORDS_FunctionController.MAX_TEMPO_PREVIEW;
    private AnimateListener animateListener;
    /**
     * Holds the running preview thread; each pass of its loop checks that this field still equals
     * itself, so setting it to null or to a new thread ends the old one.
     */
    private volatile Thread animacao;
    /**
     * The preview thread sets this when it posts a frame and the main thread clears it on
     * delivery, so at most one frame waits in the queue.
     */
    private volatile boolean quadroPendente = false;

    private AAEUSOFTWORDS_EffectsController(Project project) {
        this.imagem = project.getImagem();
        // A separate list holding the same Point objects: adding or removing here leaves the
        // project's list as it is, while changes to a point's fields show in both.
        this.listaPontos = new CopyOnWriteArrayList<>(project.getListaPoints());
    }

    public static AAEUSOFTWORDS_EffectsController init(Project project) {
        if (instance != null) {
            instance.stopAnimation(null);
        }
        instance = new AAEUSOFTWORDS_EffectsController(project);
        return instance;
    }

    public static AAEUSOFTWORDS_EffectsController getInstance() {
        return instance;
    }

    public static int getImagemWidth() {
        return instance.imagem.getWidth();
    }

    public static int getImagemHeight() {
        return instance.imagem.getHeight();
    }

    public void iterarPontos(IteradorDePonto iterador) {
        for (Point p : listaPontos) {
            iterador.onIterate(p);
        }
    }

    public boolean existePonto(Point p) {
        // contains uses Point.equals, so any point with the same start position counts as present.
        return listaPontos.contains(p);
    }

    public void addPonto(Point p) {
        listaPontos.add(p);
    }

    public boolean temPontoSelecionado() {
        return !getListaPontosSelecionados().isEmpty();
    }

    public List<Point> getListaPontosSelecionados() {
        List<Point> selecionados = new ArrayList<>();
        for (Point p : listaPontos) {
            if (p.isSelecionado()) {
                selecionados.add(p);
            }
        }
        return selecionados;
    }

    public void deletePontosSelecionados() {
        listaPontos.removeAll(getListaPontosSelecionados());
    }

    /** A fresh mutable copy of the photo with every point and arrow drawn at 1/zoomScale size. */
    public Bitmap getImagemRepresentacao(boolean showDetalhes, float zoomScale) {
        Bitmap b = imagem.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        for (Point p : listaPontos) {
            p.desenharSeta(canvas, 255, zoomScale);
            p.desenharPonto(canvas, 255, zoomScale);
        }
        return b;
    }

    public void setTempoAnimacao(int tempo) {
        this.tempoAnimacao = tempo;
    }

    public void setOnAnimateListener(AnimateListener listener) {
        this.animateListener = listener;
    }

    /**
     * Plays the loop as the video save composes it: two samples half a loop apart faded by
     * getAlpha, then the still triangles and the frozen mask on top.
     */
    public void startAnimation() {
        stopAnimation(null);
        Bitmap mask = AAEUSOFTWORDS_FunctionController.getMask();
        // The mask and the point list are snapshotted on the calling thread, so later edits do not
        // reach the running preview.
        final Bitmap mascara = mask != null ? mask.copy(Bitmap.Config.ARGB_8888, false) : null;
        final List<Point> pontos = new ArrayList<>(listaPontos);
        animacao = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread esta = Thread.currentThread();
                DeluxClass motion = new DeluxClass(imagem);
                for (Point p : pontos) {
                    // The thread works on copies because rendering calls setTempo, which would
                    // otherwise move the editor's own points.
                    motion.addPonto(p.getCopy(1f));
                }
                motion.setImagemDelaunay(AAEUSOFTWORDS_Utils.getImageMotion(imagem, mascara, Bitmap.Config.ARGB_8888));
                // The still layer is built once per start, as the still-triangle estimate with the
                // mask points drawn on top, and is then laid over every frame.
                Bitmap fixo = motion.getTriangleEstimation(Bitmap.Config.ARGB_8888);
                new Canvas(fixo).drawBitmap(AAEUSOFTWORDS_Utils.getMaskPoint(imagem, mascara, Bitmap.Config.ARGB_8888), 0, 0, null);
                Bitmap fundo = imagem.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(fundo);
                Paint paintAlpha = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                AAEUSOFTWORDS_FrameController frames = AAEUSOFTWORDS_FrameController.getInstance();
                long inicio = System.currentTimeMillis();
                while (animacao == esta) {
                    long agora = System.currentTimeMillis();
                    if (quadroPendente) {
                        // The UI thread has not shown the last frame yet.
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    // Read once per frame, so setTempoAnimacao takes effect on the next frame
                    // without a restart.
                    int tempo = tempoAnimacao;
                    float t = (agora - inicio) % tempo;
                    // The second sample runs half a loop behind: with tempo 4000 and 5000 ms
                    // elapsed, t is 1000 and t2 is 3000, and getAlpha gives round(255 × 0.5) = 128
                    // for t2.
                    float t2 = (tempo / 2f + t) % tempo;
                    canvas.drawBitmap(frames.getFrameEmMovimento(motion, tempo, FPS, t, Bitmap.Config.ARGB_8888), 0, 0, null);
                    paintAlpha.setAlpha(frames.getAlpha(tempo, t2));
                    canvas.drawBitmap(frames.getFrameEmMovimento(motion, tempo, FPS, t2, Bitmap.Config.ARGB_8888), 0, 0, paintAlpha);
                    canvas.drawBitmap(fixo, 0, 0, null);
                    // A fresh immutable copy is handed over because fundo is drawn on again for
                    // the next frame.
                    final Bitmap frame = fundo.copy(Bitmap.Config.ARGB_8888, false);
                    quadroPendente = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            quadroPendente = false;
                            // Frames posted by a thread that has since been stopped or replaced
                            // are dropped here.
                            if (animacao == esta && animateListener != null) {
                                animateListener.onAnimate(frame);
                            }
                        }
                    });
                    try {
                        // Sleeps for the rest of a 33 ms frame slot (1000 / 30 in integer
                        // division), and for at least 1 ms: a frame that took 20 ms sleeps 13.
                        Thread.sleep(Math.max(1, 1000 / FPS - (System.currentTimeMillis() - agora)));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        animacao.setDaemon(true);
        animacao.start();
    }

    public void stopAnimation(Activity activity) {
        Thread t = animacao;
        // Clearing the field first makes the loop condition fail; the interrupt wakes the thread
        // from sleep, and it then returns.
        animacao = null;
        quadroPendente = false;
        if (t != null) {
            t.interrupt();
        }
    }

    public interface IteradorDePonto {
        void onIterate(Point point);
    }

    public interface AnimateListener {
        void onAnimate(Bitmap data);
    }
}
