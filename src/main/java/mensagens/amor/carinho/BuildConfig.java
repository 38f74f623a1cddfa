package mensagens.amor.carinho;

public final class BuildConfig {
}
