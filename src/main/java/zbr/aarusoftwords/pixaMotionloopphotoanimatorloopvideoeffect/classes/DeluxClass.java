/*
 * Holds a photo, the points placed on it and a Delaunay triangulation of those points. The
 * constructor adds the four corners and splits the rectangle into two triangles along the diagonal
 * from (0,0) to (width,height). addPonto inserts one point at a time and patches the mesh.
 * getTriangleEstimation draws only the triangles whose isEstatico is true, from the current image,
 * which setImagemDelaunay can replace.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.classes;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Point;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.TriangleBitmap;
import zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model.Vertice;

/**
 * Delaunay triangulation of the photo, started from its four corners as still points; each added
 * point re-triangulates the triangles whose circumcircle holds it (Bowyer-Watson).
 */
public class DeluxClass {
    private Bitmap imagem;
    private final int width, height;
    private final List<Point> listaPontos = new ArrayList<>();
    private final List<TriangleBitmap> listaTriangulos = new ArrayList<>();

    public DeluxClass(Bitmap imagem) {
        this.imagem = imagem;
        width = imagem.getWidth();
        height = imagem.getHeight();
        Point a = new Point(0, 0, true), b = new Point(width, 0, true);
        Point c = new Point(width, height, true), d = new Point(0, height, true);
        listaPontos.add(a);
        listaPontos.add(b);
        listaPontos.add(c);
        listaPontos.add(d);
        listaTriangulos.add(new TriangleBitmap(a, b, c));
        listaTriangulos.add(new TriangleBitmap(a, c, d));
    }

    /** Points off the image or already present are left out of the triangulation. */
    public void addPonto(Point p) {
        // The bounds are inclusive, so a point with x equal to width is accepted. The duplicate
        // test uses Point.equals.
        if (p.getXInit() < 0 || p.getYInit() < 0 || p.getXInit() > width || p.getYInit() > height
                || listaPontos.contains(p)) {
            return;
        }
        listaPontos.add(p);
        // Edges of the removed triangles: an edge shared by two of them is inside the hole, an
        // edge met once is on its border.
        List<Vertice> borda = new ArrayList<>();
        // Iterator.remove is what lets triangles be dropped while the list is being walked.
        for (Iterator<TriangleBitmap> it = listaTriangulos.iterator(); it.hasNext(); ) {
            TriangleBitmap t = it.next();
            if (noCircuncirculo(t, p)) {
                it.remove();
                for (Vertice v : new Vertice[]{new Vertice(t.p1, t.p2), new Vertice(t.p2, t.p3), new Vertice(t.p3, t.p1)}) {
                    // remove returns true only for an edge already collected. Neighbouring
                    // triangles list a shared edge in opposite directions, as (c,a) and (a,c) do
                    // here, so Vertice.equals must ignore direction for shared edges to cancel.
                    if (!borda.remove(v)) {
                        borda.add(v);
                    }
                }
            }
        }
        for (Vertice v : borda) {
            // Skips the degenerate triangle formed when the new point is collinear with a border
            // edge, where twice the signed area is below 1e-6.
            if (Math.abs(orientacao(v.start, v.end, p)) > 1e-6) {
                listaTriangulos.add(new TriangleBitmap(v.start, v.end, p));
            }
        }
    }

    /**
     * Twice the signed area of a, b, c: one sign for each winding and zero when the points are
     * collinear. For example, (0,0), (4,0), (0,3) gives 4*3 - 0*0 = 12.
     */
    private static double orientacao(Point a, Point b, Point c) {
        return (double) (b.getXInit() - a.getXInit()) * (c.getYInit() - a.getYInit())
                - (double) (b.getYInit() - a.getYInit()) * (c.getXInit() - a.getXInit());
    }

    /**
     * The in-circle determinant of the three vertices shifted by p changes sign with winding.
     * Multiplying it by the triangle's orientation makes the test true strictly inside the
     * circumcircle for either vertex order. A point on the circle gives zero and keeps the
     * triangle.
     */
    private static boolean noCircuncirculo(TriangleBitmap t, Point p) {
        double ax = t.p1.getXInit() - p.getXInit(), ay = t.p1.getYInit() - p.getYInit();
        double bx = t.p2.getXInit() - p.getXInit(), by = t.p2.getYInit() - p.getYInit();
        double cx = t.p3.getXInit() - p.getXInit(), cy = t.p3.getYInit() - p.getYInit();
        double det = (ax * ax + ay * ay) * (bx * cy - cx * by) - (bx * bx + by * by) * (ax * cy - cx * ay)
                + (cx * cx + cy * cy) * (ax * by - bx * ay);
        return det * orientacao(t.p1, t.p2, t.p3) > 0;
    }

    public void setImagemDelaunay(Bitmap imagem) {
        this.imagem = imagem;
    }

    public Bitmap getImagem() {
        return imagem;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Returns the live list, so callers see and can change the same objects this class uses.
     */
    public List<Point> getListaPontos() {
        return listaPontos;
    }

    public List<TriangleBitmap> getListaTriangulos() {
        return listaTriangulos;
    }

    /** The still triangles, unwarped, on a transparent bitmap of the image size. */
    public Bitmap getTriangleEstimation(Bitmap.Config config) {
        Bitmap b = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(b);
        for (TriangleBitmap t : listaTriangulos) {
            if (t.isEstatico()) {
                t.desenharEstatico(canvas, imagem);
            }
        }
        return b;
    }
}
