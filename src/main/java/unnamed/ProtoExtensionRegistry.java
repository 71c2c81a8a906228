package unnamed;

/**
 * The extensions a parser may meet; emptyRegistry holds none.
 */
public final class ProtoExtensionRegistry {
    public static final ProtoExtensionRegistry emptyRegistry = new ProtoExtensionRegistry();
}
