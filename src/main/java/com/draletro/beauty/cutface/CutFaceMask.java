/*
 * Builds a per-pixel alpha mask from face landmarks given in coordinates normalised to the image
 * size. The constructor scales and clamps 43 outer contour points and 8 inner points into pixel
 * space, and derives two feather widths from the distance between contour points 3 and 29;
 * buildMask then reads that state. buildMask draws the closed outer contour with bresenhamLine and
 * flood-fills it from the image centre. It then grades alpha inward from the contour and on both
 * sides of the inner outline in breadth-first layers, and returns a height-by-width grid of values
 * from 0 to 255.
 */
package com.draletro.beauty.cutface;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class CutFaceMask {
    int mWidth;
    int mHeight;

    static final String TAG = "CutFace";
    /**
     * The contour holds landmarks 0 to 32 in order, followed by landmarks 42 down to 33.
     */
    static final int POINT_COUNT = 43;
    /**
     * Both ratios scale the distance between contour points 3 and 29, and the product is
     * truncated; a distance of 210 px gives an outer width of 33 and an inner width of 8.
     */
    static final float OUTER_RATIO = 0.16f;
    static final float INNER_RATIO = 0.04f;
    /**
     * Written to every pixel that is still 0 in the region grid when the result is composed.
     */
    static final int ALPHA = 255;
    float[] contourX = new float[POINT_COUNT];
    float[] contourY = new float[POINT_COUNT];
    /**
     * Pixel coordinates of the landmarks listed in FACE_INDICES, clamped like the contour.
     */
    float[] innerX;
    float[] innerY;

    PointF[] landmarks;

    int outerFeather;
    int innerFeather;
    /**
     * Traced as a closed inner outline, so the landmark array must hold at least 104 entries.
     */
    int[] FACE_INDICES = new int[]{84, 97, 98, 99, 90, 101, 102, 103};
    final int FACE_INDEX_COUNT = FACE_INDICES.length;

    int[][] NEIGHBOR_OFFSETS;

    {
        //四联通邻域的偏移量
        int[][] neighbor_offsets = {
                {1,  0},
                {-1, 0},
                {0,  1},
                {0,  -1},
        };
        NEIGHBOR_OFFSETS = neighbor_offsets;
    }

    /**
     * Landmark coordinates are multiplied by width and height, so they are expected as fractions
     * of the image size.
     */
    public CutFaceMask(int width, int height, PointF[] faceFeaturePoints) {
        mWidth = width;
        mHeight = height;
        innerX = new float[FACE_INDEX_COUNT];
        innerY = new float[FACE_INDEX_COUNT];
        landmarks = faceFeaturePoints;
        int index = 0;
        for (int i = 0; i <= 32; i++) {
            contourX[index] = landmarks[i].x * mWidth;
            contourY[index] = landmarks[i].y * mHeight;

            // Clamping keeps the later int casts inside the grids; x = 1.02 with width 1000 gives
            // 1020, which is stored as 999.
            if (contourX[index] < 0) {
                contourX[index] = 0;
            }
            if (contourX[index] >= mWidth) {
                contourX[index] = mWidth - 1;
            }
            if (contourY[index] < 0) {
                contourY[index] = 0;
            }
            if (contourY[index] >= mHeight) {
                contourY[index] = mHeight - 1;
            }
            index++;
        }
        //羽化宽度按轮廓点3与点29之间的距离计算
        double fLength;
        PointF firstPoint;
        firstPoint = new PointF(contourX[3], contourY[3]);
        PointF secondPoint;
        secondPoint = new PointF(contourX[29], contourY[29]);
        float distanceX = Math.abs(secondPoint.x - firstPoint.x);
        float distanceY = Math.abs(secondPoint.y - firstPoint.y);
        fLength = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
        // Below a distance of about 6.25 px the outer width truncates to 0 and buildMask skips
        // outer feathering; the inner width reaches 0 below about 25 px.
        outerFeather = (int) (OUTER_RATIO * fLength);
        innerFeather = (int) (INNER_RATIO * fLength);
        index = 33;
        // Copied in reverse, so the polygon runs from point 32 to landmark 42, then down to 33,
        // and closes back to point 0.
        for (int i = 42; i >= 33; i--) {
            contourX[index] = landmarks[i].x * mWidth;
            contourY[index] = landmarks[i].y * mHeight;

            if (contourX[index] < 0) {
                contourX[index] = 0;
            }
            if (contourX[index] >= mWidth) {
                contourX[index] = mWidth - 1;
            }
            if (contourY[index] < 0) {
                contourY[index] = 0;
            }
            if (contourY[index] >= mHeight) {
                contourY[index] = mHeight - 1;
            }
            index++;
        }

        for (int i = 0; i < FACE_INDICES.length; i++) {
            innerX[i] = landmarks[FACE_INDICES[i]].x * mWidth;
            innerY[i] = landmarks[FACE_INDICES[i]].y * mHeight;

            if (innerX[i] < 0) {
                innerX[i] = 0;
            }
            if (innerX[i] >= mWidth) {
                innerX[i] = mWidth - 1;
            }
            if (innerY[i] < 0) {
                innerY[i] = 0;
            }
            if (innerY[i] >= mHeight) {
                innerY[i] = mHeight - 1;
            }
        }
    }

    /**
     * Arguments come in the order x1, x2, y1, y2. Points run from the start up to, but not
     * including, the end, so equal endpoints give an empty list. For (0,0) to (3,1): error starts
     * at -1 and the result is (0,0), (1,1), (2,1).
     */
    ArrayList<Point> bresenhamLine(int x1, int x2, int y1, int y2) {
        ArrayList<Point> arrayList = new ArrayList<>();
        Integer deltaX = Math.abs(x2 - x1);
        Integer deltaY = Math.abs(y2 - y1);
        Integer yStep = 0;
        Integer temp;

        //斜率大于1时交换x、y轴，之后deltaX为主轴方向的增量
        if (deltaX.intValue() < deltaY.intValue()) {
            // Serves only as a flag that the axes were swapped, so that points can be swapped back
            // when they are stored.
            yStep = 1;

            temp = deltaX;
            deltaX = deltaY;
            deltaY = temp;
            temp = x1;
            x1 = y1;
            y1 = temp;
            temp = x2;
            x2 = y2;
            y2 = temp;
        }

        int xStep;
        if (x2 - x1 > 0) {
            xStep = 1;
        } else {
            xStep = -1;
        }

        int yoStep;
        if (y2 - y1 > 0) {
            yoStep = 1;
        } else {
            yoStep = -1;
        }
        // thA is added when the minor axis stays put and thB when it steps; the sign of error
        // picks between them.
        int thA = deltaY.intValue() * 2;
        int thB = (deltaY.intValue() - deltaX.intValue()) * 2;
        int error = deltaY.intValue() * 2 - deltaX.intValue();

        int x;
        if (yStep.intValue() > 0) {
            x = x1;
            while (x != x2) {
                if (error < 0) {
                    error += thA;
                } else {
                    y1 += yoStep;
                    error += thB;
                }
                // Swaps the coordinates back so callers receive (x, y) in image orientation.
                arrayList.add(new Point(y1, x));
                x += xStep;
            }
        } else {
            x = x1;
            while (x != x2) {
                if (error < 0) {
                    error += thA;
                } else {
                    y1 += yoStep;
                    error += thB;
                }
                arrayList.add(new Point(x, y1));
                x += xStep;
            }
        }
        return arrayList;
    }

    /**
     * In the region grid, 1 marks the contour and the filled area. In the result, pixels whose
     * region value is 0 become 255, feathered pixels take their graded alpha, and all other pixels
     * stay 0.
     */
    int[][] buildMask()
    {
        int ph = 0;
        byte[][] outerMaskSrc = new byte[mHeight][mWidth];
        int[][] alphaMask = new int[mHeight][mWidth];
        boolean[][] visitedFlags = new boolean[mHeight][mWidth];
        Queue<Point> pointQueue = new LinkedList<Point>();
        Queue<Point> areaQueue = new LinkedList<Point>();
        Point startPoint = null;
        for (int i = 0; i < POINT_COUNT; ++i) {
            int xi = (int) contourX[i];
            int yi = (int) contourY[i];

            // Index 42 wraps to 0, which closes the contour.
            int index = i + 1 == POINT_COUNT ? 0 : i + 1;
            int xj = (int) contourX[index];
            int yj = (int) contourY[index];

            // The vertex is set here because each line leaves out its end point. The resulting
            // 8-connected outline is enough to stop the 4-neighbour fill below.
            outerMaskSrc[yi][xi] = 1;
            //使用Bresenham算法在给定的轨迹上画出连续的点
            ArrayList<Point> list = bresenhamLine(xi, xj, yi, yj);
            for (Point p : list) {
                outerMaskSrc[p.y][p.x] = 1;
                // Outline points seed the first, strongest feather layer.
                pointQueue.add(p);
            }
        }
        //从图像中心开始填充区域
        startPoint = new Point(mWidth / 2, mHeight / 2);
        // The fill covers whatever region contains the centre, so the centre must lie inside the
        // contour to fill the face.
        areaQueue.add(startPoint);
        outerMaskSrc[startPoint.y][startPoint.x] = 1;

        while (!areaQueue.isEmpty()) {
            Point cp = areaQueue.poll();
            for (int dy = 0, k = 0; k < NEIGHBOR_OFFSETS.length; ++k) {
                int dx = cp.x + NEIGHBOR_OFFSETS[k][0];
                dy = cp.y + NEIGHBOR_OFFSETS[k][1];
                if (dx >= mWidth || dy >= mHeight || dx < 0 || dy < 0) {
                    continue;
                }

                // Cells already at 1, whether outline or already filled, stop the fill and prevent
                // duplicates in the queue.
                if (outerMaskSrc[dy][dx] != 1) {
                    outerMaskSrc[dy][dx] = 1;
                    areaQueue.add(new Point(dx, dy));
                }
            }
        }

        //(-1, -1) 作为每一层羽化的分隔标记
        pointQueue.add(new Point(-1, -1));
        // Counts down by one per layer; each layer is the set of queue entries between two (-1,-1)
        // markers.
        int feather = outerFeather;

        while (!pointQueue.isEmpty() && feather > 0) {
            Point cp = pointQueue.poll();
            if (cp.x != -1) {
                // With outerFeather 33, the outline layer gets 255, layer value 2 gets 15 and the
                // last layer gets 7.
                int alpha = (int) ((float) feather / (float) outerFeather * 255.0F);
                // Keeps the maximum, so a pixel reached again in a weaker layer keeps its earlier
                // value.
                if (alphaMask[cp.y][cp.x] < alpha) {
                    alphaMask[cp.y][cp.x] = alpha;
                }
                // The last layer is written but does not spread further.
                if (feather == 1) {
                    continue;
                }

                for (int k = 0; k < NEIGHBOR_OFFSETS.length; ++k) {
                    int dx = cp.x + NEIGHBOR_OFFSETS[k][0];
                    int dy = cp.y + NEIGHBOR_OFFSETS[k][1];
                    if (dx >= mWidth || dy >= mHeight || dx < 0 || dy < 0) {
                        continue;
                    }

                    if (visitedFlags[dy][dx] == false) {
                        visitedFlags[dy][dx] = true;
                        // Spreads only into cells inside the filled region, so the gradient runs
                        // inward from the contour.
                        if (outerMaskSrc[dy][dx] == 1) {
                            pointQueue.add(new Point(dx, dy));
                        }
                    }
                }
            } else {
                // A popped marker ends a layer; the marker is queued again so it trails the next
                // layer.
                --feather;
                if (feather == 0) {
                    break;
                }
                pointQueue.add(new Point(-1, -1));
            }
        }

        // Drops whatever the outer pass left unprocessed before the inner outline seeds the queue.
        pointQueue.clear();

        for (int i = 0; i < FACE_INDEX_COUNT; ++i) {
            int xi = (int) innerX[i];
            int yi = (int) innerY[i];

            int index = i + 1 == FACE_INDEX_COUNT ? 0 : i + 1;
            int xj = (int) innerX[index];
            int yj = (int) innerY[index];

            // Only the outline is cleared, which makes it 255 in the result; the area it encloses
            // keeps its value of 1.
            outerMaskSrc[yi][xi] = 0;
            ArrayList<Point> list = bresenhamLine(xi, xj, yi, yj);

            for (Point p : list) {
                outerMaskSrc[p.y][p.x] = 0;
                pointQueue.add(p);
            }
        }

        int innerLevel = innerFeather;
        // A separate grid, so that cells visited by the outer pass can be reached again here.
        boolean[][] innerVisited = new boolean[mHeight][mWidth];
        pointQueue.add(new Point(-1, -1));

        while (!pointQueue.isEmpty() && innerLevel > 0) {
            Point cp = pointQueue.poll();
            if (cp.x != -1) {
                // With innerFeather 8, the second layer gets 7/8 × 255 = 223.
                int alpha = (int) ((float) innerLevel / (float) innerFeather * 255.0F);
                if (alphaMask[cp.y][cp.x] < alpha) {
                    alphaMask[cp.y][cp.x] = alpha;
                }

                if (innerLevel == 1) {
                    continue;
                }

                for (int k = 0; k < NEIGHBOR_OFFSETS.length; ++k) {
                    int dx = cp.x + NEIGHBOR_OFFSETS[k][0];
                    int dy = cp.y + NEIGHBOR_OFFSETS[k][1];
                    if (dx >= mWidth || dy >= mHeight || dx < 0 || dy < 0) {
                        continue;
                    }

                    if (innerVisited[dy][dx] == false) {
                        innerVisited[dy][dx] = true;
                        // Outline cells are now 0, so the gradient spreads only into region cells
                        // on either side of the outline.
                        if (outerMaskSrc[dy][dx] == 1) {
                            pointQueue.add(new Point(dx, dy));
                        }
                    }
                }
            } else {
                --innerLevel;
                if (innerLevel == 0) {
                    break;
                }

                pointQueue.add(new Point(-1, -1));
            }
        }

        // Pixels with region value 1 and zero alpha keep the default 0.
        int[][] resultantMask = new int[mHeight][mWidth];
        for (ph = 0; ph < mHeight; ph++) {
            for (int k = 0; k < mWidth; k++) {
                if (outerMaskSrc[ph][k] == 0) {
                    resultantMask[ph][k] = ALPHA;
                } else {
                    if (alphaMask[ph][k] != 0) {
                        resultantMask[ph][k] = alphaMask[ph][k];
                    }
                }
            }
        }

        return resultantMask;
    }
}
