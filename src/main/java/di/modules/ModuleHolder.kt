package di.modules

import androidx.fragment.app.p_2
import app.map.MapViewModel
import c.f_2
import ui.MapMarkerManager

object ModuleHolder {

    val module = f_2.i {

        // The marker manager is declared as a singleton, so one instance is shared for the
        // module's lifetime.
        val singleFactory = p_2.d(
            we.a_2(
                df.b_2.c,
                MapMarkerManager::class,
                null,
                RepositoryFactory,
                we.c_2.Singleton,
                emptyList()
            ),
            this
        )
        // The singleton is only passed to b when the flag a is set.
        if (a) {
            b(singleFactory)
        }

        // The view model is a factory definition, so every resolution builds a new instance.
        a(
            ye.a_2(
                we.a_2(
                    df.b_2.c,
                    MapViewModel::class,
                    null,
                    ViewModelFactory,
                    we.c_2.Factory,
                    emptyList()
                )
            )
        )
    }
}
