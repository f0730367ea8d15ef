/*
 * Models a line segment between two points, giving its slope and an equality that ignores
 * direction, plus a wrapper that pairs an edge with a distance so edges can be sorted by that
 * distance.
 */
package zbr.aarusoftwords.pixaMotionloopphotoanimatorloopvideoeffect.model;

public class Vertice {
    public Point start;
    public Point end;

    public Vertice(Point start, Point end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Slope is rise over run between the two points' initial coordinates, e.g. (0,0) to (2,4)
     * gives 4/2 = 2.
     */
    public float coeficienteAngular() {
        return (this.end.getYInit() - this.start.getYInit()) / (this.end.getXInit() - this.start.getXInit());
    }

    /**
     * Ignores direction, so an edge from A to B equals one from B to A.
     */
    public boolean equals(Object obj) {
        Vertice vertice = (Vertice) obj;
        return (vertice.start.equals(this.start) || vertice.start.equals(this.end)) && (vertice.end.equals(this.start) || vertice.end.equals(this.end));
    }

    public static class PacoteDistanciaVertice implements Comparable<PacoteDistanciaVertice> {
        public double distance;
        public Vertice edge;

        public PacoteDistanciaVertice(Vertice edge, double distance) {
            this.edge = edge;
            this.distance = distance;
        }

        /**
         * Orders ascending by distance, so sorting puts the smallest distance first.
         */
        public int compareTo(PacoteDistanciaVertice pacoteDistanciaVertice) {
            return Double.compare(this.distance, pacoteDistanciaVertice.distance);
        }
    }
}
