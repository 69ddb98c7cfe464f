/*
 * Maps the Win32 WNDCLASSEX structure onto native memory for LWJGL. The static block lists its
 * twelve fields in order, lets Struct compute size, alignment and offsets for the running pointer
 * size, and stores each offset in a constant. Instances wrap an address, optionally backed by a
 * ByteBuffer, and Buffer views a run of these structs.
 */
package org.lwjgl.system.windows;

import java.nio.ByteBuffer;

import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Pointer;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

public class WNDCLASSEX extends Struct<WNDCLASSEX> implements NativeResource {

    public static final int SIZEOF;
    public static final int ALIGNOF;
    public static final int CBSIZE;
    public static final int STYLE;
    public static final int LPFNWNDPROC;
    public static final int CBCLSEXTRA;
    public static final int CBWNDEXTRA;
    public static final int HINSTANCE;
    public static final int HICON;
    public static final int HCURSOR;
    public static final int HBRBACKGROUND;
    public static final int LPSZMENUNAME;
    public static final int LPSZCLASSNAME;
    public static final int HICONSM;

    static {
        // The four-byte fields are the size, the style and the two extra-byte counts; the rest are
        // pointer-sized. On 64-bit the offsets come out as 0, 4, 8, 16, 20, then 24 to 72 in steps
        // of 8, giving SIZEOF 80; on 32-bit every field is 4 bytes and SIZEOF is 48.
        Struct.Member[] members = new Struct.Member[12];
        members[0] = Struct.__member(4);
        members[1] = Struct.__member(4);
        int sizeof = Pointer.POINTER_SIZE;
        members[2] = Struct.__member(sizeof);
        members[3] = Struct.__member(4);
        members[4] = Struct.__member(4);
        members[5] = Struct.__member(sizeof);
        members[6] = Struct.__member(sizeof);
        members[7] = Struct.__member(sizeof);
        members[8] = Struct.__member(sizeof);
        members[9] = Struct.__member(sizeof);
        members[10] = Struct.__member(sizeof);
        members[11] = Struct.__member(sizeof);
        Struct.Layout layout = Struct.__struct(members);
        SIZEOF = layout.getSize();
        ALIGNOF = layout.getAlignment();
        // CBSIZE through HICONSM are read by index in the same order as members, so inserting an entry shifts
        // every later value.
        CBSIZE = layout.offsetof(0);
        STYLE = layout.offsetof(1);
        LPFNWNDPROC = layout.offsetof(2);
        CBCLSEXTRA = layout.offsetof(3);
        CBWNDEXTRA = layout.offsetof(4);
        HINSTANCE = layout.offsetof(5);
        HICON = layout.offsetof(6);
        HCURSOR = layout.offsetof(7);
        HBRBACKGROUND = layout.offsetof(8);
        LPSZMENUNAME = layout.offsetof(9);
        LPSZCLASSNAME = layout.offsetof(10);
        HICONSM = layout.offsetof(11);
    }

    public WNDCLASSEX(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    public int sizeof() {
        return SIZEOF;
    }

    /**
     * Wraps an existing address with no backing buffer.
     */
    public static WNDCLASSEX create(long address) {
        return new WNDCLASSEX(address, null);
    }

    @Override
    public WNDCLASSEX create(long address, ByteBuffer container) {
        return new WNDCLASSEX(address, container);
    }

    public static class Buffer extends StructBuffer<WNDCLASSEX, Buffer> implements NativeResource {

        /**
         * One shared instance at address -1 with no buffer; getElementFactory returns this same object every time.
         */
        public static final WNDCLASSEX ELEMENT_FACTORY = WNDCLASSEX.create(-1L);

        /**
         * Views cap structs starting at address with no backing buffer: mark -1, position 0, limit
         * and capacity both cap.
         */
        public Buffer(long address, int cap) {
            super(address, null, -1, 0, cap, cap);
        }

        @Override
        protected Buffer self() {
            return this;
        }

        @Override
        public WNDCLASSEX getElementFactory() {
            return Buffer.ELEMENT_FACTORY;
        }
    }

}
