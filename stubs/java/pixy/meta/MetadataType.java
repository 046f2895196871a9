/*
 * Stand-in for PixyMeta (pixy.*, Wen Yu's image metadata library), not served by any registry: the
 * kinds of metadata read from an image. Called members only.
 */
package pixy.meta;

public enum MetadataType {
    /** Adobe XMP (an RDF/XML packet), with its extended part if any. */
    XMP
}
