package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

public final class ExtensionRegistryLoader {

    /**
     * Resolved once at class init; null when the full protobuf runtime class is absent.
     */
    public static final Class<?> extensionRegistryClass = loadExtensionRegistryClass();

    /**
     * Falls back to the lite empty registry if the class is missing or the reflective call fails.
     */
    public static ExtensionRegistryLite getEmptyRegistry() {
        if (extensionRegistryClass != null) {
            try {
                return invokeStatic("getEmptyRegistry");
            } catch (Exception unused) {
            }
        }
        return ExtensionRegistryLite.getEmptyRegistry();
    }

    public static Class<?> loadExtensionRegistryClass() {
        try {
            return Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException unused) {
            return null;
        }
    }

    /**
     * Requires a non-null extensionRegistryClass and a no-arg static method named methodName.
     */
    public static final ExtensionRegistryLite invokeStatic(String methodName) throws Exception {
        return (ExtensionRegistryLite) extensionRegistryClass.getDeclaredMethod(methodName).invoke(null);
    }
}
