<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="text"/>
<!-- quota-report volume=V: one record per tree quota; qtreeList: the volume's qtrees, joined by , -->
<xsl:param name="system"/>
<xsl:param name="qtreeList"/>
<xsl:template match="/">
<xsl:for-each select="results/quotas/quota[quota-type = 'tree']">R:naTreeQuota#<xsl:value-of select="$system"/>^<xsl:value-of select="volume"/>-<xsl:value-of select="tree"/>
a:target=<xsl:value-of select="target"/>
a:diskUsed=<xsl:value-of select="disk-used"/>
a:diskLimit=<xsl:value-of select="disk-limit"/>
a:softDiskLimit=<xsl:value-of select="soft-disk-limit"/>
a:filesUsed=<xsl:value-of select="files-used"/>
a:fileLimit=<xsl:value-of select="file-limit"/>
a:threshold=<xsl:value-of select="threshold"/>
<xsl:choose><xsl:when test="tree != '' and contains(concat(',', $qtreeList, ','), concat(',', tree, ','))">
r:naQtree#<xsl:value-of select="$system"/>^<xsl:value-of select="volume"/>-<xsl:value-of select="tree"/></xsl:when>
<xsl:otherwise>
r:naVolume#<xsl:value-of select="$system"/>^<xsl:value-of select="volume"/></xsl:otherwise></xsl:choose><xsl:text>&#10;</xsl:text></xsl:for-each>
</xsl:template>
</xsl:stylesheet>
