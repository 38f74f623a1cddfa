package mensagens.amor.carinho;

class VideoCacheExoPlayer$2$3 implements Runnable {
    final VideoCacheExoPlayer$2 outer;

    VideoCacheExoPlayer$2$3(VideoCacheExoPlayer$2 outer) {
        this.outer = outer;
    }

    public void run() {
        // Runs on the main looper and passes null when the download did not complete.
        outer.prepared.onFilePrepared(outer.files[0]);
    }
}
