#!/usr/bin/env bash
# Runs kotlinc (its arguments follow the java executable) unless it has no Kotlin source to compile.
last="${!#}"
if [ "${last#@}" != "$last" ]; then grep -q '\.kt$' "${last#@}" || exit 0
elif [ -z "$(find "$last" -name '*.kt' 2>/dev/null | head -1)" ]; then exit 0; fi
exec "$@"
