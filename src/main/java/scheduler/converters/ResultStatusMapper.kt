/*
 * Maps a job to its job name, for joining into the stored job list.
 */
package scheduler.converters

import job.BaseJob

object ResultStatusMapper : (BaseJob) -> String {
   override fun invoke(p1: BaseJob): String
   {
      return p1.jobName()
   }
}
