/*
 * Java side of a Win32 WNDPROC callback: a libffi call interface describing the native signature,
 * and a default callback that unpacks native arguments into invoke and writes its result back.
 */
package org.lwjgl.system.windows;

import org.lwjgl.system.APIUtil;
import org.lwjgl.system.CallbackI;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeType;
import org.lwjgl.system.Pointer;
import org.lwjgl.system.libffi.FFICIF;
import org.lwjgl.system.libffi.FFIType;
import org.lwjgl.system.libffi.LibFFI;

@FunctionalInterface
@NativeType("WNDPROC")
public interface WindowProcI extends CallbackI {

    /**
     * Built once: stdcall convention, pointer-sized return, and four arguments (pointer, 32-bit
     * unsigned, pointer, pointer) in the order of invoke's parameters.
     */
    FFICIF CIF = begin$H8();

    static FFICIF begin$H8() {
        int flags = APIUtil.apiStdcall();
        return APIUtil.apiCreateCIF(
                flags,
                LibFFI.ffi_type_pointer,
                new FFIType[]{LibFFI.ffi_type_pointer, LibFFI.ffi_type_uint32, LibFFI.ffi_type_pointer, LibFFI.ffi_type_pointer}
        );
    }

    @Override
    default FFICIF getCallInterface() {
        return CIF;
    }

    /**
     * Reads the four arguments of the native call and hands back what invoke returns.
     */
    @Override
    default void callback(long ret, long args) {
        // args points to an array of argument pointers, so each value is read through its slot:
        // hwnd from slot 0, uMsg as an int from slot 1, wParam and lParam from slots 2 and 3.
        long result = invoke(
                MemoryUtil.memGetAddress(MemoryUtil.memGetAddress(args)),
                MemoryUtil.memGetInt(MemoryUtil.memGetAddress(args + Pointer.POINTER_SIZE)),
                MemoryUtil.memGetAddress(MemoryUtil.memGetAddress(args + 2 * Pointer.POINTER_SIZE)),
                MemoryUtil.memGetAddress(MemoryUtil.memGetAddress(args + 3 * Pointer.POINTER_SIZE))
        );
        APIUtil.apiClosureRetP(ret, result);
    }

    long invoke(long hwnd, int uMsg, long wParam, long lParam);

}
