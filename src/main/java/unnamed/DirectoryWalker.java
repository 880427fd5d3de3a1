package unnamed;

import java.io.File;

import kotlin.io.FileTreeWalk;
import kotlin.io.FilesKt;

/** All files under a directory, children before their parents (Kotlin's walkBottomUp). */
public final class DirectoryWalker {
    public final FileTreeWalk walk;

    public DirectoryWalker(File directory) {
        this.walk = FilesKt.walkBottomUp(directory);
    }
}
