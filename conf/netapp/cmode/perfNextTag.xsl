<?xml version="1.0" encoding="UTF-8"?>
<!-- perf-object-instance-list-info-iter: the next-tag text, nothing when there is none -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"><xsl:output method="text"/>
<xsl:template match="/"><xsl:value-of select="results/next-tag"/></xsl:template>
</xsl:stylesheet>
