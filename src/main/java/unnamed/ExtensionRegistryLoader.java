package unnamed;

public final class ExtensionRegistryLoader {

    /**
     * Resolved once at class init; null when the protobuf runtime class is absent.
     */
    public static final Class<?> extensionRegistryClass = loadExtensionRegistryClass();

    /**
     * Falls back to the local empty registry if the class is missing or the reflective call fails.
     */
    public static ProtoExtensionRegistry getEmptyRegistry() {
        if (extensionRegistryClass != null) {
            try {
                return invokeStatic("getEmptyRegistry");
            } catch (Exception unused) {
            }
        }
        return ProtoExtensionRegistry.emptyRegistry;
    }

    public static Class<?> loadExtensionRegistryClass() {
        try {
            return Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException unused) {
            return null;
        }
    }

    /**
     * Requires a non-null extensionRegistryClass and a no-arg static method named str.
     */
    public static final ProtoExtensionRegistry invokeStatic(String str) throws Exception {
        return (ProtoExtensionRegistry) extensionRegistryClass.getDeclaredMethod(str, new Class[0]).invoke(null, new Object[0]);
    }
}
