/*
 * One stream from the server answer: its itag number and its download URL.
 */
package unnamed;

final class StreamInfo
{
  int itag;
  String url;
}
