/*
 * The four listener notifications Pad sends after a handled press or click.
 */
package app.chart.pad2;

enum PadEventType
{
   PRESSED,
   RIGHT_CLICKED,
   LEFT_CLICKED,
   DOUBLE_CLICKED
}
