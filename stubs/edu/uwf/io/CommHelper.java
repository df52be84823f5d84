// Stand-in for the edu.uwf framework's CommHelper, which no registry serves: a type only.
package edu.uwf.io;

public class CommHelper {
}
