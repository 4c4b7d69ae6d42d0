package app.terms

import java.time.LocalDate

/** A term of the old (pre-planner) subject store: an optional name and dates. */
class Term(val name: String?, val startOn: LocalDate?, val endOn: LocalDate?)
