package unnamed;

import java.io.File;
import java.util.Iterator;

public final class FileIterator implements Iterator<File> {
    private final Iterator<File> files;

    public FileIterator(DirectoryWalker walker) {
        this.files = walker.walk.iterator();
    }

    @Override
    public boolean hasNext() {
        return files.hasNext();
    }

    @Override
    public File next() {
        return files.next();
    }
}
