/*
 * Holds an ID3 "COMM" frame's language, description and optional text, with value-based equality,
 * hashing and a readable string form.
 */
package unnamed;

import java.util.Objects;

import androidx.media3.extractor.metadata.id3.Id3Frame;

public final class CommentFrame extends Id3Frame
{
    public final boolean equals(Object obj)
    {
        if(this != obj)
        {
            if(obj != null)
            {
                Class otherClass = obj.getClass();
                // An exact class match is required, so subclasses never compare equal.
                if(CommentFrame.class == otherClass)
                {
                    CommentFrame other = (CommentFrame)obj;
                    // Language and description are dereferenced directly and so must be non-null;
                    // text may be null.
                    if(description.equals(other.description) && language.equals(other.language) && Objects.equals(text, other.text))
                        return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode()
    {
        // The hash combines language, description and text with multiplier 31, consistent with
        // equals; a null text adds 0.
        int hash = ((527 + language.hashCode()) * 31 + description.hashCode()) * 31;
        String frameText = text;
        return hash + (frameText != null ? frameText.hashCode() : 0);
    }

    public final String toString()
    {
        return id + ": language=" + language + ", description=" + description + ", text=" + text;
    }

    public final String description;
    public final String language;
    public final String text;

    public CommentFrame(String languageCode, String commentDescription, String commentText)
    {
        super("COMM");
        language = languageCode;
        description = commentDescription;
        text = commentText;
    }
}
