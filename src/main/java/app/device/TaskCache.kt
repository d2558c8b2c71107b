/*
 * Remembers recently completed tasks by id, name and time added, so containsTask can tell whether
 * an id was seen. Each addTask appends an entry. Then, under the same lock, it drops entries at
 * least 21 days old through TaskAgeFilter, keeps only the 10 newest entries named core, and
 * finally caps the whole list at the 15 newest.
 */
package app.device

import app.config2.Task
import task.stats.DateTimeRepository
import task.stats.TaskCacheRepository

class TaskCache(val dateTimeRepository: DateTimeRepository) : TaskCacheRepository {
    private val tasks = ArrayList<TaskData>()

    data class TaskData(val id: Long, val name : String, val insertedAt : Long)

    override fun addTask(task: Task) {
        synchronized(tasks) {
            "${task.describe()} Adding to completed tasks"
            tasks.add(
                TaskData(
                    task.id,
                    task.name,
                    dateTimeRepository.currentTimeMillis()
                )
            )


            // Taking the lock again while it is already held is allowed, because JVM monitors are
            // reentrant.
            synchronized(tasks) {
                // removes items at least three weeks old
                tasks.removeAll(TaskAgeFilter(this))
            }
            trimTasks()
            // Core trimming runs before the total cap, so the 15 entries kept hold at most 10 core
            // entries.
            limitTaskCount()
        }
    }

    private fun trimTasks() {
        synchronized(tasks) {
            val coreTasks = tasks.filter { it.name == "core" }.toList()
            // Limit the "core" tasks
            val maxCoreTasks = 10  // Limit number of core tasks to 10
            if (coreTasks.size > maxCoreTasks) {
                // Keeps the 10 newest "core" entries; when rebuilt, all kept entries stay in
                // insertion order.
                val trimmedCoreTasks = coreTasks.drop(coreTasks.size - maxCoreTasks)
                // The identity check (===) matters because TaskData is a data class. With ==, an
                // equal copy of a dropped core entry would also be kept.
                val keptTasks = tasks.filter { t -> t.name != "core" || trimmedCoreTasks.any { it === t } }
                tasks.clear()
                tasks.addAll(keptTasks)
            }
        }
    }

    override fun clear() {
        synchronized(tasks) {
            tasks.clear()
        }
    }

    override fun containsTask(id: Long):  Boolean {
        synchronized(tasks) {
            return tasks.any { it.id == id }
        }

    }


    //keep only recent 15 items
    private fun limitTaskCount() {
        synchronized(tasks) {
            if (tasks.size > 15) {
                // For example, 17 entries drop the first 2 and keep the 15 added last.
                val trimmedTasks = tasks.drop(tasks.size - 15)
                tasks.clear()
                tasks.addAll(trimmedTasks)
            }
        }
    }



}
