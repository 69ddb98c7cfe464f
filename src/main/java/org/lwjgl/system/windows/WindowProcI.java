package org.lwjgl.system.windows;

import org.lwjgl.system.APIUtil;
import org.lwjgl.system.CallbackI;
import org.lwjgl.system.NativeType;
import org.lwjgl.system.libffi.FFICIF;
import org.lwjgl.system.libffi.FFIType;
import org.lwjgl.system.libffi.LibFFI;

@FunctionalInterface
@NativeType
public interface WindowProcI extends CallbackI {

    /**
     * Built once when the interface initializes, then shared by every implementation.
     */
    FFICIF H8 = begin$H8();

    static FFICIF begin$H8() {
        int flags = APIUtil.j();
        // The return type comes first, then the four arguments in native call order.
        return APIUtil.a(
                flags,
                LibFFI.K,
                new FFIType[]{LibFFI.K, LibFFI.v, LibFFI.K, LibFFI.K}
        );
    }

    @Override
    default FFICIF a() {
        return H8;
    }

}
