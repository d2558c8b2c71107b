package di

import bf.a_2
import ef.Scope
import pc.Koin

class InstanceContext(
    val koin: Koin,
    val scope: Scope,
    val qualifier: a_2?
)
