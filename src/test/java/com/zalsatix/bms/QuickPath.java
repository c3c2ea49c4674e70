package com.zalsatix.bms;

import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowNativePath;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.lang.reflect.Field;

/**
 * Robolectric's legacy Path.op combines java.awt Areas of the curves themselves (about 60 ms a call here);
 * material's toggle buttons call it on every measure, so the time picker took 15 s to open. This does
 * the same operation on the curves flattened to 0.25 px. Named in robolectric.properties, so every test
 * has the same Path shadow (the native graphics mode keeps its own).
 */
@Implements(value = Path.class, isInAndroidSdk = false, shadowPicker = QuickPath.Picker.class)
public class QuickPath extends ShadowLegacyPath {
    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(QuickPath.class, ShadowNativePath.class);
        }
    }

    private static final Field SHAPE;

    static {
        try {
            SHAPE = ShadowLegacyPath.class.getDeclaredField("mPath");
            SHAPE.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected boolean op(Path path1, Path path2, Path.Op op) {
        try {
            Area a = flat(path1), b = flat(path2);
            switch (op) {
                case DIFFERENCE: a.subtract(b); break;
                case INTERSECT: a.intersect(b); break;
                case UNION: a.add(b); break;
                case XOR: a.exclusiveOr(b); break;
                default: b.subtract(a); a = b;
            }
            SHAPE.set(this, new Path2D.Double(a));
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Area flat(Path p) throws IllegalAccessException {
        Path2D shape = (Path2D) SHAPE.get(Shadow.extract(p));
        Path2D.Double flat = new Path2D.Double(shape.getWindingRule());
        flat.append(shape.getPathIterator(null, 0.25), false);
        return new Area(flat);
    }
}
