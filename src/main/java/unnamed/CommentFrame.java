package unnamed;

import java.util.Objects;

import androidx.media3.extractor.metadata.id3.Id3Frame;

/**
 * Frame identifier is always "COMM", set through the superclass constructor.
 */
public final class CommentFrame extends Id3Frame
{
    public final boolean equals(Object obj)
    {
        if(this != obj)
        {
            if(obj != null)
            {
                Class class1 = obj.getClass();
                // Exact class match rather than instanceof, so an instance of any other class
                // never equals a CommentFrame.
                if(CommentFrame.class == class1)
                {
                    CommentFrame commentframe = (CommentFrame)obj;
                    if(description.equals(commentframe.description) && language.equals(commentframe.language) && Objects.equals(text, commentframe.text))
                        return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal frames hash equal; a null
        // text adds 0.
        int i = LogMessageBuilder.hashStep(LogMessageBuilder.hashStep(527, language, 31), description, 31);
        String s2 = text;
        return i + (s2 != null ? s2.hashCode() : 0);
    }

    public final String toString()
    {
        return id + ": language=" + language + ", description=" + description + ", text=" + text;
    }

    public final String description;
    public final String language;
    public final String text;

    public CommentFrame(String s, String s1, String s2)
    {
        super("COMM");
        language = s;
        description = s1;
        text = s2;
    }
}
