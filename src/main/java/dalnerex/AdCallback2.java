package dalnerex;

@FunctionalInterface
public interface AdCallback2 {
    void onFlowComplete();
}
