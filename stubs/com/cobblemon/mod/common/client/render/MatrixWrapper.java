// Stand-in for Cobblemon's MatrixWrapper, not the mod's class: holds a locator's matrix.
package com.cobblemon.mod.common.client.render;

import org.joml.Matrix4f;

public class MatrixWrapper {
    private final Matrix4f matrix = new Matrix4f();

    /** Keeps a copy of {@code matrix}. */
    public void updateMatrix(Matrix4f matrix) {
        this.matrix.set(matrix);
    }

    public Matrix4f getMatrix() {
        return matrix;
    }
}
