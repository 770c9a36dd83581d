/*
 * Stages of an UpdateRequest, from creation through scheduled update and notify to DONE.
 */
package bot.table.positions;

enum UpdateState
{
   CREATED,
   SCHEDULED_UPDATE,
   UPDATING,
   SCHEDULED_NOTIFY,
   NOTIFYING,
   DONE
}
