/*
 * Draws one face's landmarks as white points over a camera frame. updateLandmarks copies the first
 * detected face into a flat x,y array with fixed slots, derives eight scaled points and refreshes
 * a direct vertex buffer. draw first lets the wrapped Projection render the frame, then draws
 * every slot with GL_POINTS through an orthographic matrix in detection-image coordinates. init,
 * destroy and release also forward to the Projection, alongside this drawer's own program.
 */
package com.lm.camerabase.render;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.detect.FaceLandmarks;
import com.lm.camerabase.utils.BitmapTextures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 人脸关键点渲染器
 */
public class LandmarkDrawer implements Renderer {
    // 106 landmark
    // 8 extra points
    // 26 brow points, 44 eye points, 64 derived points
    private static final int VERTEX_COUNT = 106 + 8 + 26 + 44 + 64;
    private static final String POINT_SIZE = "6.0";
    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n \n" +
                    "uniform mat4 mvpMatrix; \n" +
                    "void main() {\n" +
                    "    gl_PointSize = " + POINT_SIZE + ";\n" +
                    "    gl_Position = mvpMatrix * position;\n" +
                    "}\n";

    private static final String COLOR = "1.0, 1.0, 1.0, 1.0";
    private static final String FRAGMENT_SHADER =
            "void main() {\n" +
                    "    gl_FragColor = vec4(" + COLOR + ");\n" +
                    "}\n";

    protected int program;
    protected boolean initialized;

    protected int positionHandle;
    protected int mvpMatrixHandle;

    private static final int ADJUST_POINT_COUNT = 8;
    private static final int ADJUST_START_INDEX = 106;

    private FloatBuffer vertexBuffer = null;
    /**
     * Slot layout, two floats per slot, 248 slots: 0-105 raw landmarks, 106-113 scaled points,
     * 114-126 leftBrow, 127-139 rightBrow, 140-161 leftEye, 162-183 rightEye, 184-247 extraPoints.
     */
    private float[] points = new float[VERTEX_COUNT * 2];
    private float[] mvpMatrix = new float[16];
    private Projection projection;

    public LandmarkDrawer(Projection projection) {
        this.projection = projection;
    }

    /**
     * 将人脸关键点的位置赋值给 points, 并更新顶点缓冲.
     *
     * @param detectResult 检测结果
     */
    public void updateLandmarks(DetectResult detectResult) {
        PointF[] landmark = null;
        FaceLandmarks[] faceLandmarks = detectResult.faces;
        int faceCount = detectResult.faceCount;
        // With no face the method returns before touching anything, so the previous points and
        // buffer stay and draw keeps showing them.
        if (faceCount <= 0) return;

        // 重置mvpMatrix为单式矩阵
        Matrix.setIdentityM(mvpMatrix, 0);
        // Maps x from 0..width to -1..1 and y from 0..height to 1..-1, so y grows downward like
        // image rows; a point at (width/2, 0) lands at the top centre.
        Matrix.orthoM(mvpMatrix, 0, 0, detectResult.width, detectResult.height, 0, -1.0f, 1.0f);

        // 只显示第一张人脸
        FaceLandmarks faceLandmark = faceLandmarks[0];
        landmark = faceLandmark.getPoints();

        // 106个人脸关键点
        if (landmark != null && landmark.length > 0) {
            // Writes as many points as the detector returned; slots past landmark.length keep
            // their earlier values.
            for (int j = 0; j < landmark.length; j++) {
                PointF point = landmark[j];

                points[j * 2] = point.x;
                points[j * 2 + 1] = point.y;
            }
        }
        // Must run after the raw landmarks are copied, because it reads slot 46 and its eight
        // source slots from points.
        adjustPoints();

        // 左眉
        for (int j = 0; j < 13; j++) {
            // The brow, eye and derived loops use fixed counts, so leftBrow and rightBrow need at
            // least 13 points, the eye arrays 22 and extraPoints 64.
            points[(114 + j) * 2 + 0] = faceLandmark.leftBrow[j].x;
            points[(114 + j) * 2 + 1] = faceLandmark.leftBrow[j].y;
        }

        // 右眉
        for (int j = 0; j < 13; j++) {
            points[(127 + j) * 2 + 0] = faceLandmark.rightBrow[j].x;
            points[(127 + j) * 2 + 1] = faceLandmark.rightBrow[j].y;
        }

        // 左眼
        for (int j = 0; j < 22; j++) {
            points[(140 + j) * 2 + 0] = faceLandmark.leftEye[j].x;
            points[(140 + j) * 2 + 1] = faceLandmark.leftEye[j].y;
        }

        // 右眼
        for (int j = 0; j < 22; j++) {
            points[(162 + j) * 2 + 0] = faceLandmark.rightEye[j].x;
            points[(162 + j) * 2 + 1] = faceLandmark.rightEye[j].y;
        }

        // 衍生点 0 - 63
        for (int j = 0; j < 64; j++) {
            points[(184 + j) * 2 + 0] = faceLandmark.extraPoints[j].x;
            points[(184 + j) * 2 + 1] = faceLandmark.extraPoints[j].y;
        }

        if (vertexBuffer == null || vertexBuffer.capacity() != points.length * 4) {
            vertexBuffer = ByteBuffer.allocateDirect(points.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        vertexBuffer.clear();
        vertexBuffer.put(points);
        vertexBuffer.position(0);
    }

    @Override
    public void init() {
        if (initialized) {
            return;
        }

        projection.init();

        program = createProgram();
        // Only a positive handle counts as success; otherwise init() may be retried.
        if (program > 0) {
            bindLocations();

            initialized = true;
        }
    }

    @Override
    public void setMatrix(float[] matrix) {
        projection.setMatrix(matrix);
    }

    @Override
    public void draw(Frame frame) {
        // The camera frame is drawn first so the points land on top of it; this happens even when
        // this drawer is not initialized.
        projection.draw(frame);

        if (!initialized || vertexBuffer == null) {
            return;
        }

        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        vertexBuffer.position(0);

        // Two floats per vertex with no stride match the x,y pairs in points, and the shader fills
        // z and w with their defaults; all 248 slots are drawn, including any that updateLandmarks
        // never wrote.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        // draw.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, VERTEX_COUNT);
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    @Override
    public void destroy() {
        if (!initialized) {
            return;
        }

        // The projection is destroyed here only when this drawer was initialized; release covers
        // the other case by releasing the projection directly.
        projection.destroy();

        initialized = false;

        if (program > 0) {
            GLES20.glDeleteProgram(program);
            // Reset to -1 so the program > 0 checks skip the deleted handle.
            program = -1;
        }
    }

    protected int createProgram() {
        return BitmapTextures.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    protected void bindLocations() {
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "mvpMatrix");
    }

    // 以第 46 个点为中心, 将部分关键点向外放大, 写入 106 之后的位置.
    private void adjustPoints() {
        // 在 106 的点位中的索引.
        final int[] indexes = new int[]{34, 6, 12, 16, 20, 26, 41, 43};
        // 放大的中心点.
        final float midNoseX = points[46 * 2], midNoseY = points[46 * 2 + 1];

        // Each source point is pushed away from the centre by a factor of 2, and the eighth by 3.
        // For example, (110,200) about a centre of (100,150) becomes (120,250) with factor 2, or
        // (130,300) with factor 3.
        for (int i = 0; i < ADJUST_POINT_COUNT; i++) {
            float x = points[(indexes[i]) * 2],
                    y = points[(indexes[i]) * 2 + 1];

            float N = 2.0f;

            if (i == ADJUST_POINT_COUNT - 1) {
                N = 3.0f;
            }

            float dx = (x - midNoseX) * N,
                    dy = (y - midNoseY) * N;

            points[(ADJUST_START_INDEX + i) * 2] = midNoseX + dx;
            points[(ADJUST_START_INDEX + i) * 2 + 1] = midNoseY + dy;
        }
    }

    @Override
    public void release() {
        // The projection is released before destroy, which touches it only when this drawer was
        // initialized.
        projection.release();

        destroy();
    }
}
