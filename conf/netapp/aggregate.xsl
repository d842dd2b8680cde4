<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- aggr-list-info (the NetAppResource aggregate): one record per aggregate -->
<xsl:param name="system"/>
<xsl:template match="/">
<xsl:for-each select="results/aggregates/aggr-info">R:naAggregate#<xsl:value-of select="$system"/>^<xsl:value-of select="name"/>
a:name=<xsl:value-of select="name"/>
a:uuid=<xsl:value-of select="uuid"/>
a:state=<xsl:value-of select="state"/>
a:raidStatus=<xsl:value-of select="raid-status"/>
a:sizeTotal=<xsl:value-of select="size-total"/>
a:sizeUsed=<xsl:value-of select="size-used"/>
a:sizeAvailable=<xsl:value-of select="size-available"/>
a:diskCount=<xsl:value-of select="disk-count"/>
r:naSystem#<xsl:value-of select="$system"/><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
