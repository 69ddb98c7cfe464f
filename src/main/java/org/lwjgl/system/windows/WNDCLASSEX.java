package org.lwjgl.system.windows;

import java.nio.ByteBuffer;

import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Pointer;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

/**
 * Mirrors the Windows WNDCLASSEX structure; the static block reproduces its field order and
 * widths.
 */
public class WNDCLASSEX extends Struct<WNDCLASSEX> implements NativeResource {

    public static final int k;
    public static final int l;
    public static final int m;
    public static final int n;
    public static final int o;
    public static final int p;
    public static final int q;
    public static final int r;
    public static final int s;
    public static final int t;
    public static final int u;
    public static final int v;
    public static final int w;
    public static final int x;

    static {
        // Order and widths follow WNDCLASSEX: cbSize, style, lpfnWndProc, cbClsExtra, cbWndExtra,
        // then seven handle or pointer fields, which all use the width in sizeof.
        Struct.Member[] members = new Struct.Member[12];
        members[0] = Struct.B(4);
        members[1] = Struct.B(4);
        int sizeof = Pointer.z8;
        members[2] = Struct.B(sizeof);
        members[3] = Struct.B(4);
        members[4] = Struct.B(4);
        members[5] = Struct.B(sizeof);
        members[6] = Struct.B(sizeof);
        members[7] = Struct.B(sizeof);
        members[8] = Struct.B(sizeof);
        members[9] = Struct.B(sizeof);
        members[10] = Struct.B(sizeof);
        members[11] = Struct.B(sizeof);
        Struct.Layout layout = Struct.I(members);
        k = layout.c();
        l = layout.a();
        // m through x are read by index in the same order as members, so inserting an entry shifts
        // every later value.
        m = layout.d(0);
        n = layout.d(1);
        o = layout.d(2);
        p = layout.d(3);
        q = layout.d(4);
        r = layout.d(5);
        s = layout.d(6);
        t = layout.d(7);
        u = layout.d(8);
        v = layout.d(9);
        w = layout.d(10);
        x = layout.d(11);
    }

    public WNDCLASSEX(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    public int k0() {
        return k;
    }

    /**
     * Wraps an existing address with no backing buffer.
     */
    public static WNDCLASSEX l0(long address) {
        return new WNDCLASSEX(address, null);
    }

    @Override
    public WNDCLASSEX j0(long address, ByteBuffer container) {
        return new WNDCLASSEX(address, container);
    }

    public static class Buffer extends StructBuffer<WNDCLASSEX, Buffer> implements NativeResource {

        /**
         * One shared instance at address -1 with no buffer; F returns this same object every time.
         */
        public static final WNDCLASSEX n = WNDCLASSEX.l0(-1L);

        @Override
        public WNDCLASSEX F() {
            return Buffer.n;
        }
    }

}
