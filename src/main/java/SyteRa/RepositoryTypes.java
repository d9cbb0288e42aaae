/*
 * Storage back ends that a folder ID can name in its servertype entry.
 */
package SyteRa;

public enum RepositoryTypes {
	Dropbox,
	ShareWiizFileServer
}
